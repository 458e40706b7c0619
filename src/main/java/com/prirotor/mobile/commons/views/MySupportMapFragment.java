/*
 * Wraps the map's own view in a MapTouchLayout so touch timing can be observed, while getView
 * still hands out the inner map view rather than the wrapper.
 */
package com.prirotor.mobile.commons.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {
	public View mapView;
	public MapTouchLayout touchLayout;
	
	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The hosting activity must implement MapTouchLayout.UserInteractionListener, or creating
		// the wrapper below throws.
		mapView = super.onCreateView(inflater, container, 
				savedInstanceState);
	    // Create the layout overlay.
	    touchLayout = new MapTouchLayout(getActivity());
	    // Add the MapView to be wrapped.
	    touchLayout.addView(mapView);
	    // return the outer layout.
	    return touchLayout;
	
		
	}
	
	@Override
	public View getView() {
		return mapView;
	}
}
