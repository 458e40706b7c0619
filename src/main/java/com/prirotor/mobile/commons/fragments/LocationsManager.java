/*
 * Shows a two-tab screen whose action bar tabs and a ViewPager of location lists are kept in step:
 * picking a tab moves the pager, and swiping the pager selects the matching tab. Buttons in a
 * custom action bar view open the location editor or the route screen. While resumed, it listens
 * on the app event bus for destination events and warns when the shared route holds more
 * destinations than the account allows. It also reports start and stop to analytics and supplies
 * its own scoped object map, as RoboContext requires.
 */
package com.prirotor.mobile.commons.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.google.inject.Key;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DestinationEvent;
import com.prirotor.mobile.commons.location.ui.LocationEditActivity;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.views.adapters.MainPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

public class LocationsManager extends ActionBarActivity implements RoboContext {

	private ImageButton addLocationButton;

	private ImageButton routesButton;

	private ViewPager pager;

	private MainPagerAdapter locationsAdapter;

	/**
	 * Returned by getScopedObjectMap; nothing in this class adds entries to it.
	 */
	protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

	/**
	 * Built in onCreate and read by checkDestinationLimit; the bus registration in onResume comes
	 * later, so it is set before any event can arrive.
	 */
	private AccountHelper authenticator;

	private OnClickListener addLocationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(LocationsManager.this, LocationEditActivity.class);
			// The -1 is boxed as a long, so the editor has to read it with getLongExtra to see it.
			i.putExtra("_id", -1L);
			startActivity(i);
		}
	};

	private OnClickListener routesClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(LocationsManager.this, RouteActivity.class);
			// setupActionBar reads this same key from its own intent to choose the icon, so this
			// tags the route screen as launched from here.
			i.putExtra("startedFrom", "LocationsManager");
			startActivity(i);
		}
	};

	private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
			// Tab positions are used directly as page indices; the true argument animates the
			// scroll.
			pager.setCurrentItem(tab.getPosition(), true);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_view_pager);
		authenticator = new AccountHelper(getApplicationContext());
		locationsAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(locationsAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// After a swipe this selects the matching tab, whose listener then asks for the
				// page already shown, so the two callbacks do not loop.
				getSupportActionBar().setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Must run after the pager is set, because adding the first tab as selected fires
		// onTabSelected, which uses pager.
		setupActionBar();
	}

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// setDisplayOptions replaces every flag with only DISPLAY_SHOW_CUSTOM, so the calls below
		// turn home-as-up and the home area back on.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_locations);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// This later false wins over the true above, so the home area shows the icon set below
		// rather than a logo.
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Any non-null startedFrom value picks the route icon; a launch without the extra gets the
		// map icon.
		if (getIntent().getStringExtra("startedFrom") != null) {
			getSupportActionBar().setIcon(R.drawable.ic_flat_route_light);
		} else {
			getSupportActionBar().setIcon(R.drawable.ic_location_map);
		}

		// The buttons live in the custom view set above; getCustomView returns null if none was
		// set.
		addLocationButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.btnAddLocation);
		addLocationButton.setOnClickListener(addLocationClickListener);
		routesButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.btnRoutes);
		routesButton.setOnClickListener(routesClickListener);

		// The true flag selects the recent tab as it is added, which fires onTabSelected and moves
		// the pager to the first page.
		actionBar.addTab(actionBar.newTab().setText(R.string.recent).setTabListener(tabListener), true);
		actionBar.addTab(actionBar.newTab().setText(R.string.saved).setTabListener(tabListener));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up in the action bar behaves exactly like the Back key here.
				super.onBackPressed();
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	@Override
	protected void onPause() {
		// Registered only between resume and pause, so destination alerts appear only while the
		// screen is in front; the calls must stay paired because Otto throws when unregistering an
		// object that is not registered.
		EventBus.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		EventBus.getInstance().register(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PrirotorApplication.getAnalytics().reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PrirotorApplication.getAnalytics().reportActivityStop(this);
	}

	@Subscribe
	public void receiveDestinationEvent(DestinationEvent event) {
		checkDestinationLimit();
	}

	/**
	 * Example: a free account with 16 destinations passes 15 and gets the alert, with exactly 15
	 * it gets none, and a premium account is warned only above 150; the limit is passed as the
	 * message's format argument.
	 */
	private void checkDestinationLimit() {
		int destinationCount = RouteHolder.getInstance().getDestinations().size();
		int maxDestinations = 15;
		if (authenticator.isPremium()) {
			maxDestinations = 150;
		}
		if (destinationCount > maxDestinations) {
			showMessage(getString(R.string.alert_max_number_destinations, maxDestinations));
		}
	}

	private void showMessage(String message) {
		// The neutral button has no listener, so OK only dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setNeutralButton(R.string.ok, null).create().show();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjectMap;
	}
}
