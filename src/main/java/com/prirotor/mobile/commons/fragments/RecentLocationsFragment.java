/*
 * Shows the recent-locations tab: a search box above a frame holding one LocationListFragment in
 * non-favorite mode. Each text change posts the whole search text as a FilterRequest on the app
 * bus, and the list is found again by the "recentTag" tag to reload it on resume. Bus registration
 * and route loading and saving come from StoredRouteFragment.
 */
package com.prirotor.mobile.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.FilterRequest;
import com.prirotor.mobile.commons.views.fragments.LocationListFragment;

public class RecentLocationsFragment extends StoredRouteFragment {

	/**
	 * false keeps the list out of favorite mode; the saved tab uses true.
	 */
	private boolean favoriteMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedinstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent_locations, container, false);
		((EditText) view.findViewById(R.id.editText1)).addTextChangedListener(searchWatcher);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only on a fresh start; after recreation the fragment manager restores the list under the
		// same tag, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.locationsFrame,
							createListFragment(favoriteMode), "recentTag")
					.commit();
		}
	}

	private Fragment createListFragment(boolean favorite) {
		// The list is made draggable and put into the requested mode before it is attached.
		LocationListFragment savedLocations = LocationListFragment.newInstance(0, 0);
		savedLocations.dragEnabled = true;
		savedLocations.setFavoriteMode(favorite);
		return savedLocations;
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so the list reloads before StoredRouteFragment registers on
		// the bus and loads the route.
		reloadLocations();
		super.onResume();
	}

	private void reloadLocations() {
		LocationListFragment recentLocations =
				(LocationListFragment) getFragmentManager().findFragmentByTag(
						"recentTag");
		// Null while the add transaction has not yet run, since commit is asynchronous; then the
		// reload is skipped.
		if (recentLocations != null)
			recentLocations.reloadLocations();
	}

	private final TextWatcher searchWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every change, so clearing the box posts an empty string; the saved tab
			// posts the same FilterRequest type.
			EventBus.getInstance().post(new FilterRequest(s.toString()));
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		public void afterTextChanged(Editable s) {}
	};
}
