/*
 * Shows routes by name and lets a search narrow them. removeItem and insertItem keep the full list
 * and the shown list in step. The filter copies the full list under the lock on a worker thread,
 * and publishResults makes that copy the shown list. From then on the two lists are separate
 * objects, so each edit is applied to both and the next search still sees it.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.PrirotorRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Route list with prefix search of the route names by whole value or by single word.
 */
public class RouteListAdapter extends CustomerListAdapter implements Filterable {

	/**
	 * The list on screen. It is the same object as originalRoutes until the first filter result is
	 * published.
	 */
	private List<PrirotorRoute> routes; 
	private LayoutInflater inflater;
	private RouteFilter routeFilter;
	/**
	 * The full list that every filter run copies from.
	 */
	private List<PrirotorRoute> originalRoutes;
	/**
	 * Held while the filter copies originalRoutes on its worker thread.
	 */
	private final Object lock = new Object();
	
	public RouteListAdapter(Context context, List<PrirotorRoute> routes) {
		super();
		this.routes = routes;
		// The full list; every filter run starts from it.
		this.originalRoutes = routes;
		// The context must be an Activity; any other Context throws a ClassCastException here.
		this.inflater = ((Activity) context).getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the shown list throws from the list.
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; otherwise the cached holder
		// is reused.
		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutRes.list_row_import_route, 
					parent, false);
			
			holder = new RouteViewHolder();
			holder.routeName = (TextView)convertView.findViewById(AppResources.IdRes.textViewRouteName);
			convertView.setTag(holder);
		} else {
			holder = (RouteViewHolder)convertView.getTag();
			convertView.setTag(holder);
		}
		
		PrirotorRoute route = routes.get(position);
	    holder.routeName.setText(route.getName());

		return convertView;
	}
	
	
	/*** Filter for searching routes.	 ***/
	
	@Override
	public Filter getFilter() {
		if (routeFilter == null) {
			routeFilter = new RouteFilter();
		}
		return routeFilter;
	}
	
	private class RouteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			
			// A null or empty constraint yields a copy of the whole full list, never the full list
			// object itself.
			if (constraint == null || constraint.length() == 0) {
				ArrayList<PrirotorRoute> list;
                synchronized(lock) {
                    list = new ArrayList<PrirotorRoute>(originalRoutes);
                }
                results.values = list;
                results.count = list.size();
			} else {
				// The query and each name are both lower-cased with the default locale, so the
				// match is case-insensitive.
				String searchString = constraint.toString().toLowerCase(Locale.getDefault());
				ArrayList<PrirotorRoute> values;
				synchronized (lock) {
					values = new ArrayList<PrirotorRoute>(originalRoutes);
				}
				int count = values.size();
				ArrayList<PrirotorRoute> newValues = new ArrayList<PrirotorRoute>();
				for(int i=0; i<count; i++) {
					PrirotorRoute searchedValue = values.get(i);
					// Example: the query "north" matches "North loop" by whole prefix and "Route
					// north 2" through its second word, but not "Northeast" spelled "NE loop".
					String valueText = searchedValue.getName().toLowerCase(Locale.getDefault());
					// First match against the whole, non-splitted value
					if (valueText.startsWith(searchString)) {
						newValues.add(searchedValue);
					} else {
						// Splitting on single spaces gives empty strings for repeated spaces;
						// those never match here, because the query is non-empty.
						final String[] words = valueText.split(" "); 
						final int wordCount = words.length;
						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(searchString)) {
								newValues.add(searchedValue);
								// Stopping at the first matching word keeps a route from being
								// added twice.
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

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the backing list; removeItem and insertItem change originalRoutes too
            // while a filtered copy is shown.
            routes = (List<PrirotorRoute>)results.values;
            // An empty result invalidates the data set instead of just signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
		}
		
	}
	
	/*
	 * Remove and insert items
	 */
	
	@Override
	public void removeItem(Object item) {
		routes.remove(item);
		// Comparing references: when both fields hold the same list, the removal above already
		// covered the full list.
		if (routes != originalRoutes) {
			originalRoutes.remove(item);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void insertItem(Object item, int index){
		// Throws if index is outside 0..size. In the full list the route goes before the shown route
		// it now precedes, else last.
		if (routes != originalRoutes) {
			// Example: with the full list [A, B, C, D] showing [B, D], inserting X at 1 places it
			// before D, giving [A, B, C, X, D] and a shown list of [B, X, D]. At index 2 it goes
			// last in both. The full list must be updated first, because the lookup reads routes
			// before X is inserted.
			originalRoutes.add(index < routes.size() ? originalRoutes.indexOf(routes.get(index))
					: originalRoutes.size(), (PrirotorRoute) item);
		}
		// The shown list takes the route at exactly the requested index.
		routes.add(index, (PrirotorRoute) item);
		notifyDataSetChanged();
	}
	

	/**
	 * Caches the name view so findViewById runs once per inflated row.
	 */
	static public class RouteViewHolder{
        public TextView routeName;
    }
}
