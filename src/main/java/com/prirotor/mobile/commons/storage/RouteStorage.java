package com.prirotor.mobile.commons.storage;

import android.database.Cursor;

import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorRoute;

public class RouteStorage {

	private LocalDatabase database;
	private RoutePreferences preferences;

	public RouteStorage() {
	}

	/**
	 * Both collaborators are required; the no-argument constructor leaves them null, so its
	 * methods then throw.
	 */
	public RouteStorage(LocalDatabase database, RoutePreferences preferences) {
		if (database == null) {
			throw new NullPointerException("Database object must not be null");
		}
		if (preferences == null) {
			throw new NullPointerException("Preference object must not be null");
		}
		this.database = database;
		this.preferences = preferences;
	}

	/**
	 * Makes sure the stored id points at a row, then loads that route into the RouteHolder and
	 * copies the stored id back onto the current route.
	 */
	public void loadRoute() {
		ensureRouteRow();

		if (hasStoredRoute()) {
			final long routeId = this.getPreferenceId();

			this.database.loadRoute(routeId);
			loadDatabaseId();
		}
	}

	public void updateRoute() {
		updateStoredRoute();
	}

	private void ensureRouteRow() {
		// Only when the stored id is -1 or no row matches it; a current route with id -1 leaves
		// the preference untouched.
		if (!isValidId(getPreferenceId()) || !hasStoredRoute()) {
			this.database.saveCurrentRoute();
			long databaseID = RouteHolder.getInstance().currentRoute().getDatabaseID();
			if (-1L != databaseID) {
				this.preferences.setRouteId(databaseID);
			}
		}
	}

	private void updateStoredRoute() {
		PrirotorRoute route = RouteHolder.getInstance().currentRoute();
		// A route that already has a row (saved or overwritten on the route screen) is kept under
		// its own id rather than written again as a new one.
		if (route.hasRouteId()) {
			storeRouteIds(route);
		}

		// Retry with the current route's id when the stored id has no row.
		if (!hasStoredRoute()) {
			ensureRouteRow();
		}

		if (hasStoredRoute()) {
			storeRouteIds(route);
			long routeId = getPreferenceId();
			database.updateRows("route", route.toContentValues(), routeId);
			database.updateRouteLocations(routeId);
		}
	}

	private void storeRouteIds(PrirotorRoute route) {
		preferences.setRouteId(route.getDatabaseID());
		preferences.setRouteUuid(route.getRouteUuid());
	}

	private void loadDatabaseId() {
		long databaseId = preferences.getRouteId();
		RouteHolder.getInstance().currentRoute().setDatabaseID(databaseId);
	}

	private boolean hasStoredRoute() {
		long id = getPreferenceId();

		final Cursor c = database.queryById("route", id);
		// c is closed without a null check, so a null cursor throws here.
		final int count = (c != null && c.getCount() > 0) ? 1 : 0;

		c.close();

		return count > 0;
	}

	private long getPreferenceId() {
		return preferences.getRouteId();
	}

	private boolean isValidId(long id) {
		return -1L != id;
	}
}
