/*
 * Shows the current route's destinations, taken from the shared RouteHolder, as numbered rows with
 * an alias and an address. Rows whose stop the route's directions mark as visited get a green
 * number badge and the visited background colour; the others get grey and no background. Recycled
 * rows reuse their text views through a holder stored in the view tag.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;

public class DestinationAdapter extends ArrayAdapter<CustomerInterface> {


	public DestinationAdapter(Context context) {
		// ArrayAdapter keeps the given destination list as its data, so changes to that list
		// appear after notifyDataSetChanged.
		super(context, AppResources.LayoutRes.dialog_choose_destination, 
				RouteHolder.getInstance().getDestinations());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DestinationViewHolder holder;
		
		LayoutInflater inflater = (LayoutInflater) 
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated only when there is nothing to recycle; otherwise the holder from
		// the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutRes.dialog_choose_destination, 
					parent, false);
			
			holder = new DestinationViewHolder();
			holder.position = position;
			holder.stopNumberView = (TextView) convertView.findViewById(AppResources.IdRes.stopNumber);
			holder.aliasView = (TextView) convertView.findViewById(AppResources.IdRes.textViewAlias1);
			holder.addressView = (TextView) convertView.findViewById(AppResources.IdRes.textViewAddress);

			convertView.setTag(holder);
		} else {
			holder = (DestinationViewHolder) convertView.getTag();
			holder.position = position;

			convertView.setTag(holder);
		}
		
		CustomerInterface location = getItem(position);
	    // The alias row is hidden when the alias is null or empty, leaving just the number and the
	    // address.
	    String valueText = location.getAlias();
	    if(valueText != null && !"".equals(valueText)) {
	    	holder.aliasView.setVisibility(View.VISIBLE);
	    	holder.aliasView.setText(location.getAlias());
	    } else {
	    	holder.aliasView.setVisibility(View.GONE);
	    }
	    // Stop numbers are 1-based: position 0 shows "1".
	    holder.stopNumberView.setText( (position + 1) + "");
	    holder.addressView.setText(location.getAddress());
	    
	    // Visited status is looked up by list position, so it is correct only while this list and
	    // the directions share the same order.
	    if (RouteHolder.getInstance().currentRoute().getDirections().isVisited(position)) {
	    	holder.stopNumberView.setBackgroundResource(AppResources.DrawableRes.shape_rectangle_green);
	    	convertView.setBackgroundColor(RouteStopAdapter.VISITED_COLOR);
	    } else {
	    	holder.stopNumberView.setBackgroundResource(AppResources.DrawableRes.shape_rectangle_grey);
	    	// Colour 0 is fully transparent; it clears a visited colour left on a recycled row.
	    	convertView.setBackgroundColor(0);
	    }

	    return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row.
	 */
	static public class DestinationViewHolder {
        public TextView stopNumberView;
        public TextView aliasView;
        public TextView addressView;
        public int position;
    }
}
