package com.prirotor.mobile.commons.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter that prints the directions from A to B. One stop per line, each
 * line with expandable stop details.
 */
public class RouteStopAdapter extends CustomerListAdapter implements Filterable {

	/**
	 * Background for rows whose stop is already visited on the current route; unvisited rows are
	 * reset to transparent so recycled views do not keep it.
	 */
	public static final int VISITED_COLOR = Color.argb(255, 121, 189, 143);

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated;
	 * position is rewritten on every bind.
	 */
	public static class ViewHolder {

		public TextView stopNumberView;
		public TextView aliasView;
		public TextView addressView;
		public ToggleButton expandButton;
		public TableLayout detailsTable;
		public TextView contactNameView;
		public TextView mobileNumberView;
		public TextView latitudeView;
		public TextView longitudeView;
		public int position;
	}

	/**
	 * Filters stops by prefix: an item matches if its lowercased search string (alias and address)
	 * starts with the constraint, or any space-separated word in it does.
	 */
	private class StopFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// An empty or null constraint restores the full list itself, so the rows follow the
			// owner's changes to it again.
			if (constraint == null || constraint.length() == 0) {
				results.values = originalItems;
				results.count = originalItems.size();
			} else {
				String prefixString = constraint.toString().toLowerCase(
						Locale.getDefault());
				ArrayList<CustomerInterface> values;
				synchronized (filterLock) {
					values = new ArrayList<CustomerInterface>(originalItems);
				}

				final int count = values.size();
				final ArrayList<CustomerInterface> newValues = new ArrayList<CustomerInterface>();

				for (int i = 0; i < count; i++) {
					CustomerInterface value = values.get(i);
					String valueText = value.searchString();
					valueText = valueText.toLowerCase(Locale.getDefault());

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						// For example "12 main street" matches the prefix "ma" through its second
						// word even though the whole text does not start with it.
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filtered list replaces items; removeItem and insertItem change originalItems too
			// while a filtered copy is shown.
			items = (List<CustomerInterface>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				// An empty result invalidates the list instead of just refreshing it.
				notifyDataSetInvalidated();
			}
		}

	}


	private final Object filterLock = new Object();
	private StopFilter filter;

	private LayoutInflater inflater;

	private List<CustomerInterface> items;
	private ArrayList<Boolean> expandedFlags;
	private List<CustomerInterface> originalItems;

	public RouteStopAdapter(Context ctx, List<CustomerInterface> items) {
		super();
		inflater = ((Activity) ctx).getLayoutInflater();
		setItems(items);
	}

	/**
	 * Keeps one expanded flag per item; any size change resets every row to collapsed, so
	 * expansion state is lost on insert or remove.
	 */
	private void ensureExpandedSize() {
		if (null == expandedFlags || (expandedFlags.size() != items.size())) {
			expandedFlags = new ArrayList<Boolean>(items.size());
			for (int i = 0; i < items.size(); i++) {
				expandedFlags.add(false);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Three view types so first, middle and last rows are recycled only among themselves; the
	 * first and last get their coloured stop-number background once, at inflation.
	 */
	@Override
	public int getItemViewType(int position) {
		// With a single item, position 0 is reported as first, so it gets the green background,
		// not red.
		if (position == 0) { // first
			return 0;
		} else if (position < getCount() - 1) { // middle
			return 1;
		} else { // end
			return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Flags must be resized before the list redraws, or getView could index past the end of
	 * expandedFlags.
	 */
	@Override
	public void notifyDataSetChanged() {
		ensureExpandedSize();
		super.notifyDataSetChanged();
	}

	/**
	 * Make a view to hold each row item
	 * 
	 * @param position
	 *            The position within the adapter's data set of the item whose
	 *            view we want.
	 * @param convertView
	 *            View to re-use if possible
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder clickHolder;
		ViewHolder holder;
		// convertView is a setup view to recycle
		if (convertView == null) {
			convertView = inflater.inflate(
					AppResources.LayoutRes.list_row_route_stop, parent, false);
			TextView stopNumberView = (TextView) convertView
					.findViewById(AppResources.IdRes.stopNumber);

			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0: // first
				stopNumberView
						.setBackgroundResource(AppResources.DrawableRes.shape_rectangle_green);
				break;
			case 2: // end
				stopNumberView
						.setBackgroundResource(AppResources.DrawableRes.shape_rectangle_red);
				break;
			default:
				break;
			}
			holder.position = position;
			holder.stopNumberView = stopNumberView;
			holder.aliasView = (TextView) convertView
					.findViewById(AppResources.IdRes.textViewAlias1);
			holder.addressView = (TextView) convertView
					.findViewById(AppResources.IdRes.textViewAddress);
			holder.contactNameView = (TextView) convertView
					.findViewById(AppResources.IdRes.locationContactName);

			holder.mobileNumberView = (TextView) convertView
					.findViewById(AppResources.IdRes.locationMobileNumber);

			holder.latitudeView = (TextView) convertView
					.findViewById(AppResources.IdRes.TextViewLatitude);
			holder.longitudeView = (TextView) convertView
					.findViewById(AppResources.IdRes.TextViewLongitude);

			holder.detailsTable = (TableLayout) convertView
					.findViewById(AppResources.IdRes.stopDetails);
			holder.expandButton = (ToggleButton) convertView
					.findViewById(AppResources.IdRes.btnExpand);

			clickHolder = holder;

			// The listener reads clickHolder.position at click time, so it follows the row the
			// view is currently bound to.
			holder.expandButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Any failure while toggling, such as a stale position, is swallowed and the
					// row just stays as it was.
					try {
						boolean state = expandedFlags.get(clickHolder.position)
								.booleanValue();
						expandedFlags.set(clickHolder.position, !state);
						notifyDataSetChanged();
					} catch (Exception e) {
						// ignore failures while toggling the details
					}
				}
			});

			convertView.setTag(holder);

		} else {
			// convert view is setup recycle 
			holder = (ViewHolder) convertView.getTag();
			// The recycled view is rebound to the new position before its listener and state are
			// set.
			holder.position = position;
			holder.expandButton = (ToggleButton) convertView
					.findViewById(AppResources.IdRes.btnExpand);
			clickHolder = holder;

			holder.expandButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						boolean state = expandedFlags.get(clickHolder.position)
								.booleanValue();
						expandedFlags.set(clickHolder.position, !state);
						notifyDataSetChanged();
					} catch (Exception e) {
						// ignore failures while toggling the details
					}
				}
			});
			convertView.setTag(clickHolder);
		}

		// Reset the views so any previos view state is erased
		if (expandedFlags.get(position)) {
			holder.detailsTable.setVisibility(View.VISIBLE);
			holder.expandButton.setChecked(true);
		} else {
			holder.detailsTable.setVisibility(View.GONE);
			holder.expandButton.setChecked(false);
		}

		CustomerInterface ci = items.get(position);

		String text = ci.getAlias();
		if (null != text && !"".equals(text)) {
			holder.aliasView.setVisibility(View.VISIBLE);
			holder.aliasView.setText(ci.getAlias());
		} else {
			holder.aliasView.setVisibility(View.GONE);
		}
		// Stops are numbered from 1: position 0 shows "1".
		holder.stopNumberView.setText("" + (position + 1));

		holder.addressView.setText(ci.getAddress());
		holder.contactNameView.setText(ci.getContactName());
		holder.mobileNumberView.setText(ci.getContactNumber());

		holder.latitudeView.setText("" + ci.getCoordinates().latitude);
		holder.longitudeView.setText("" + ci.getCoordinates().longitude);

		// Visited state is looked up by the stop's index in the route, as a search leaves rows out.
		if (RouteHolder.getInstance().currentRoute().getDirections()
				.isVisited(RouteHolder.getInstance().getDestinations().indexOf(ci))) {

			convertView.setBackgroundColor(VISITED_COLOR);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new StopFilter();
		}
		return filter;
	}

	@Override
	public void removeItem(Object object) {
		items.remove(object);
		if (items != originalItems) {
			originalItems.remove(object);
		}
		notifyDataSetChanged();
	}

	@Override
	public void insertItem(Object object, int index) {
		// In the full list the stop goes before the shown stop it now precedes, else last.
		if (items != originalItems) {
			originalItems.add(index < items.size() ? originalItems.indexOf(items.get(index))
					: originalItems.size(), (CustomerInterface) object);
		}
		items.add(index, (CustomerInterface) object);
		notifyDataSetChanged();
	}

	@Override
	public void setItems(List<CustomerInterface> items) {
		this.items = items;
		// The full list, changed in place by its owner; every filter run starts from it.
		this.originalItems = items;
		ensureExpandedSize();
	}
}
