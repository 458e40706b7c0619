/*
 * Gives lazy, shared access to the device's current position, read from a GoogleMap, and to a
 * reverse-geocoded street address for it. setMyLocationOverlay must supply the map before
 * runOnFirstFix is called, because that method dereferences the map. getMyLocation instead returns
 * null when no map is set. The geocoder is optional: without it, addresses come back as empty
 * strings.
 */
package com.prirotor.mobile.commons.model;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.util.List;

import org.acra.ACRA;

public class MyLocationHolder {
	
	private static MyLocationHolder Instance = null;
	private  GoogleMap map;
	private Geocoder geocoder;

	public static MyLocationHolder getInstance() {
		if (Instance == null) {
			Instance = new MyLocationHolder();
		}
		
		return Instance;
	}

	/**
	 * Runs the task at once if the map already has a fix. Otherwise it runs the task on the next
	 * location change.
	 */
	public void runOnFirstFix(final Runnable task) {
		if (map.getMyLocation() != null) {
			task.run();
			return;
		}
		// This replaces any location-change listener already set on the map.
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				// Unregisters before running, so the task runs only once even if more fixes
				// arrive.
				map.setOnMyLocationChangeListener(null);
				task.run();
			}
		});
	}
	
	public void setMyLocationOverlay(GoogleMap mMap) {
		
	    map = mMap;
	}
	
	public void setGeocoder(Geocoder geocoder) {
		this.geocoder = geocoder;
	}


	/**
	 * Returns null until a map has been set and has a location fix.
	 */
	public PrirotorLocation getMyLocation() {
		PrirotorLocation myLocation = null;
		Location location = (map != null) ? map.getMyLocation() : null;
		if (location != null) {
		    String address = obtainAddress(location);
			myLocation = new PrirotorLocation(location);
			myLocation.setAddress (address);
			// The device position is returned already marked as in route.
			myLocation.setInRoute(true);
		}
		
	    return myLocation;
	}

	/**
	 * Returns an empty string when no geocoder is set, when the lookup throws, or when there are
	 * no results. Otherwise it joins thoroughfare and locality with a comma, for example "Main St,
	 * Springfield". Only the first result is requested.
	 */
	public String obtainAddress(Location location) {
		String address = "";
		
		if (geocoder != null) {
			List<Address> results = null;
			try {
				results = geocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
			} catch (IOException e) {
		 		// Reports the failure through ACRA without crashing, then falls through so the
		 		// caller still gets the empty string.
		 		ACRA.getErrorReporter().handleSilentException(e);
			}

			if (results != null && !results.isEmpty()) {
				Address detailed_address = results.get(0);
				address = detailed_address.getThoroughfare() + ", " + detailed_address.getLocality();
								
			}
		}
		
		
		return address;
	}
}
