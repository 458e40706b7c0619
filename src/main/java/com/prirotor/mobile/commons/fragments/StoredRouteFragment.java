/*
 * Ties the current route to the fragment's visible lifetime: on resume it registers on the app bus
 * and, unless the "load_route" argument turns it off, loads the route; on pause it unregisters and
 * saves it. Its RouteStorage wraps the injected LocalDatabase and the route preferences.
 */
package com.prirotor.mobile.commons.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.storage.LocalDatabase;
import com.prirotor.mobile.commons.storage.RouteStorage;

import roboguice.fragment.RoboFragment;

public class StoredRouteFragment extends RoboFragment {

	/**
	 * Filled in during super.onCreate, which is why routeLoader is built only after that call.
	 */
	@Inject
	protected LocalDatabase routeStore;

	protected RouteStorage routeLoader;

	/**
	 * Stays true without arguments or without the key; only "load_route" set to false turns
	 * loading off.
	 */
	protected boolean loadRouteOnResume = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		routeLoader = new RouteStorage(routeStore, new RoutePreferences(getActivity()
				.getApplicationContext()));
		Bundle args = getArguments();
		if (args != null)
			loadRouteOnResume = args.getBoolean("load_route", true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister(this);
		// The route is saved on every pause, whatever loadRouteOnResume is.
		saveRoute();
		super.onPause();
	}

	@Override
	public void onResume() {
		EventBus.getInstance().register(this);
		loadRouteIfEnabled();
		super.onResume();
	}

	private void saveRoute() {
		routeLoader.updateRoute();
	}

	private void loadRouteIfEnabled() {
		if (loadRouteOnResume)
			routeLoader.loadRoute();
	}

}
