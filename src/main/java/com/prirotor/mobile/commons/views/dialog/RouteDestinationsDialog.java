/*
 * Lists the current route's destinations in a dialog. Tapping one marks it visited in the route
 * directions and starts navigation to its coordinates with the route's traveling mode;
 * long-pressing one marks it unvisited. buildDialog creates the adapter and onResume fills it from
 * RouteHolder's destination list. List positions are used directly as indexes into that list and
 * into the directions, so all three must keep the same order.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteDirections;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.util.Navigation;
import com.prirotor.mobile.commons.views.adapters.DestinationAdapter;

public class RouteDestinationsDialog extends DialogFragment {

	public static final String TAG = RouteDestinationsDialog.class
			.getSimpleName();
	/**
	 * Null until buildDialog creates it, which is why refreshAdapter and onResume check it.
	 */
	private DestinationAdapter destinationAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedIntanceState) {
		return buildDialog(savedIntanceState);
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {
		ListView lv = new ListView(getActivity());
		destinationAdapter = new DestinationAdapter(getActivity());
		lv.setAdapter(destinationAdapter);
		lv.setBackgroundColor(getResources().getColor(AppResources.ColorRes.white));
		lv.setOnItemClickListener(itemClickListener);
		lv.setOnItemLongClickListener(itemLongClickListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AppResources.StringRes.choose_destination);
		builder.setView(lv);
		return builder.create();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			navigateTo(position);
		}
	};
	

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			RouteDirections routeDir = RouteHolder.getInstance().currentRoute().getDirections();
			routeDir.unVisit(position);
			refreshAdapter();
			// Returning true consumes the long press, so it is not also handled as a plain tap
			// that would start navigation.
			return true;
		}
	};

	private void navigateTo(int position) {
		// The list position indexes RouteHolder's destinations directly, which holds because
		// onResume filled the adapter from that same list in order.
		PrirotorLocation destination = (PrirotorLocation) RouteHolder.getInstance()
				.getDestinations().get(position);

		RouteDirections routeDir = RouteHolder.getInstance()
				.currentRoute().getDirections();
		RoutingOptions.TravelingMode travelingMode = routeDir.getTravelingMode();
		
		// The destination is marked visited and the list refreshed before navigation starts, so
		// the list already shows the change when the user returns.
		routeDir.visit(position);
		refreshAdapter();
		
		Navigation.navigateTo(destination.getCoordinates().latitude,
				destination.getCoordinates().longitude, travelingMode, getActivity());
	}

	private void refreshAdapter() {
		if(null != destinationAdapter) {
			destinationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// Filling only an empty adapter stops repeated resumes from adding the destinations twice.
		// onCreateDialog has already run by this point, so the adapter exists.
		if(null != destinationAdapter && destinationAdapter.isEmpty()) {
			for (CustomerInterface c : RouteHolder.getInstance().getDestinations()) {
				destinationAdapter.add(c);
			}
		}
		super.onResume();
	}

}
