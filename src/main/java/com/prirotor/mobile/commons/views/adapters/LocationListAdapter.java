/*
 * Lists saved locations, each with a check box that adds it to or removes it from the current
 * route in RouteHolder, plus markers for conflicts and for unsynced changes. A prefix search over
 * each location's searchString narrows the shown list. The filter copies the full list on a worker
 * thread and keeps the matches, then publishResults swaps the shown list on the UI thread. refresh
 * reruns the last search so the shown list follows changes made to the full list. Every toggle
 * marks the route unoptimized, and adding a location to the route also posts a DestinationEvent.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.AppEventBus;
import com.prirotor.mobile.commons.events.DestinationEvent;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationListAdapter extends CustomerListAdapter implements Filterable {

    /**
     * The list on screen. It starts as the same object as originalLocations and becomes a filtered
     * copy after the first filter result is published, even for an empty search.
     */
    private List<PrirotorLocation> locations;
    private int rowLayoutResId;
    private int iconResId = AppResources.DrawableRes.ic_device_access_time;
    private LayoutInflater inflater;
    private LocationFilter locationFilter;
    private List<PrirotorLocation> originalLocations;
    /**
     * The last constraint published, reused by refresh; it is null until the first search.
     */
    private CharSequence filterText;
    /**
     * Held while the filter copies originalLocations on its worker thread.
     */
    private final Object lock = new Object();

    public LocationListAdapter(Context context, int rowLayoutResId, int iconResId,
                               List<PrirotorLocation> locations) {
        this.rowLayoutResId = rowLayoutResId;
        this.iconResId = iconResId;
        this.locations = locations;
        // The full list, refilled in place by its owner; every filter run starts from it.
        this.originalLocations = locations;
        // The context must be an Activity; any other Context throws a ClassCastException here.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            // A position outside the shown list returns null instead of throwing.
            obj = locations.get(position);
        } catch (Exception e){
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled view without a holder tag is treated as having no view, and a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(rowLayoutResId, parent, false);

            ImageView iconView = (ImageView) convertView.findViewById(AppResources.IdRes.dragHandle);
            // Every new row shows the icon given to the constructor in its drag-handle image.
            iconView.setImageResource(iconResId);

            final LocationViewHolder holder = new LocationViewHolder();
            holder.conflictOverlay = convertView.findViewById(
                    AppResources.IdRes.list_row_conflict_overlay);

            holder.aliasView = (TextView) convertView.findViewById(AppResources.IdRes.textViewAlias);
            holder.addressView = (TextView) convertView.findViewById(AppResources.IdRes.textViewAddress);
            holder.readyForSyncView = (TextView) convertView.findViewById(
                    AppResources.IdRes.list_row_ready_for_sync);

            holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes.checkView);
            // The listener is attached once per inflated row. It finds its location through the
            // check box tag, which is reset on every bind, so a recycled row acts on the location
            // it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle
                    holder.checkBox.setChecked((!holder.checkBox.isChecked()));
                    // The box's final checked state comes from the rebind caused by
                    // notifyDataSetChanged below, which sets it from isInRoute.
                    PrirotorLocation curItem = (PrirotorLocation) holder.checkBox.getTag();
                    curItem.setInRoute(!curItem.isInRoute());

                    // Add or remove from current route
                    List<CustomerInterface> currentDest = RouteHolder.getInstance().getDestinations();
                    // indexOf uses equals, so a route entry equal to this location counts as
                    // present even when it is a different object.
                    int routeIndex = currentDest.indexOf(curItem);
                    if(routeIndex > -1) {
                        CustomerInterface routeDest = currentDest.get(routeIndex);
                        routeDest.setInRoute(curItem.isInRoute());

                        // Example: a location already in the route has its flag flipped to false;
                        // the route entry gets false and is removed. Had the flag become true, the
                        // entry would stay.
                        if(!routeDest.isInRoute()){
                            currentDest.remove(routeDest);
                        }
                    } else {
                        // Not yet in the route, so it is appended at the end; only this path
                        // announces a route change.
                        currentDest.add(curItem);

                        // Newly added to the route: announce the change.
                        publishRouteChange();
                    }

                    // Any change to route membership marks the route unoptimized, and the list is
                    // redrawn so each box shows isInRoute.
                    RouteHolder.getInstance().currentRoute().setUnoptimized();
                    notifyDataSetChanged();
                }
            });


            convertView.setTag(holder);
            // The tag ties the check box to the location at this position, for the click listener
            // to read.
            holder.checkBox.setTag(locations.get(position));
        }
        else {
            LocationViewHolder holder = (LocationViewHolder) convertView.getTag();
            holder.checkBox.setTag(locations.get(position));
        }

        LocationViewHolder holder = (LocationViewHolder) convertView.getTag();

        PrirotorLocation location = locations.get(position);
        String valueText = location.getAlias();
        // The alias is hidden when null or empty, as in the other row adapters.
        if(valueText != null && !"".equals(valueText)) {
            holder.aliasView.setVisibility(View.VISIBLE);
            holder.aliasView.setText(location.getAlias());
        } else {
            holder.aliasView.setVisibility(View.GONE);
        }
        holder.addressView.setText(location.getAddress());
        holder.checkBox.setChecked(location.isInRoute());

        // Order matters: the dirty check below runs last and alone decides whether the
        // ready-for-sync label shows.
        if(location.hasConflict()) {
            holder.conflictOverlay.setVisibility(View.VISIBLE);
            holder.readyForSyncView.setVisibility(View.GONE);
        } else {
            holder.conflictOverlay.setVisibility(View.GONE);
        }

        if(location.isDirty()) {
            holder.readyForSyncView.setVisibility(View.VISIBLE);
        } else {
            holder.readyForSyncView.setVisibility(View.GONE);
        }

        return convertView;
    }


    /*** Filter for searching locations.	 ***/

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every search.
        if (locationFilter == null) {
            locationFilter = new LocationFilter();
        }
        return locationFilter;
    }

    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint yields a copy of the whole full list, never the full list
            // object itself.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<PrirotorLocation> list;
                synchronized(lock) {
                    list = new ArrayList<PrirotorLocation>(originalLocations);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // The query and each location's text are both lower-cased with the default locale,
                // which makes the match case-insensitive.
                String searchString = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<PrirotorLocation> values;
                synchronized (lock) {
                    values = new ArrayList<PrirotorLocation>(originalLocations);
                }
                int count = values.size();
                ArrayList<PrirotorLocation> newValues = new ArrayList<PrirotorLocation>();
                for(int i=0; i<count; i++) {
                    PrirotorLocation searchedLocation = values.get(i);
                    // Example: the query "ma" matches "Main Street" by whole prefix and "12 Maple
                    // Ave" through the word "maple", but not "Ambulance", because only the start
                    // of the text or of a word counts.
                    String valueText = searchedLocation.searchString().toLowerCase(Locale.getDefault());
                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(searchString)) {
                        newValues.add(searchedLocation);
                    } else {
                        // Splitting on single spaces gives empty strings for repeated spaces;
                        // those match only an empty query, which never reaches this branch.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(searchString)) {
                                newValues.add(searchedLocation);
                                // Stopping at the first matching word keeps a location from being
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
            // Runs on the UI thread. The shown list becomes the result copy, so later changes to
            // the full list show only after the next filter run.
            locations = (List<PrirotorLocation>)results.values;
            filterText = constraint;
            // An empty result invalidates the data set instead of just signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
	
    /**
     * Shows the full list as it now stands, with the last search text still applied.
     */
    public void refresh() {
        // With filterText still null, this takes the empty-constraint path and shows a copy of the
        // whole list.
        getFilter().filter(filterText);
    }
	
	/*
	 * Remove and insert items from interface
	 */

    @Override
    public void removeItem(Object item) {
    }

    @Override
    public void insertItem(Object item, int index){
    }


    /**
     * The adapter is registered on the bus only for the length of this one post.
     */
    private void publishRouteChange() {
        AppEventBus.getInstance().register(this);
        AppEventBus.getInstance().post(new DestinationEvent());
        AppEventBus.getInstance().unregister(this);
    }

    /**
     * Caches a row's views; the check box tag carries the row's location.
     */
    static public class LocationViewHolder{
        public View conflictOverlay;
        public TextView aliasView;
        public TextView addressView;
        public TextView readyForSyncView;
        public CheckBox checkBox;
    }
}
