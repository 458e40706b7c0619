/*
 * Reads and writes route values in the default SharedPreferences, with each setter committing its
 * change at once. getRoutingOptions builds a RoutingOptions from the settings screen's strings,
 * the optimize-order flag and the avoid flags, falling back to the RoutingOptions defaults field
 * by field.
 */
package com.prirotor.mobile.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.api.directions.RoutingOptions.AvoidRoad;

import java.util.EnumSet;

/**
 * The current route's id and uuid, the optimization choices and the settings screen's routing
 * options, kept in the default shared preferences.
 */
public class RoutePreferences {
	private static final String ROUTE_ID_KEY = "com.mysmartroute.route.id";
	private static final String ROUTE_UUID_KEY = "com.mysmartroute.route.uuid";
	private static final String OPTIMIZE_ORDER_KEY = "com.mysmartroute.route.optimize_order";
	/**
	 * Prefix only; each road's key is this plus road.roadType().
	 */
	private static final String AVOID_KEY = "com.mysmartroute.route.avoid_";
	// keys of xml/application_settings
	private static final String TRAVEL_MODE_KEY = "travel_mode";
	private static final String ROUTE_TYPE_KEY = "route_type";
	private static final String LANGUAGE_KEY = "directions_language";
	private static final String SERVICE_TIME_KEY = "service_time";
	private static final String GOOGLE_NAVIGATION_KEY = "use_google_navigation";

	private final SharedPreferences prefs;

	public RoutePreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public long getRouteId() {
		// -1 when no route id has been stored.
		return prefs.getLong(ROUTE_ID_KEY, -1L);
	}

	public void setRouteId(long routeId) {
		// commit writes synchronously; its success result is not checked.
		prefs.edit().putLong(ROUTE_ID_KEY, routeId).commit();
	}

	public void setRouteUuid(String uuid) {
		prefs.edit().putString(ROUTE_UUID_KEY, uuid).commit();
	}

	public boolean isOptimizeOrder() {
		return prefs.getBoolean(OPTIMIZE_ORDER_KEY, false);
	}

	public void setOptimizeOrder(boolean optimize) {
		prefs.edit().putBoolean(OPTIMIZE_ORDER_KEY, optimize).commit();
	}

	public EnumSet<AvoidRoad> getAvoidRoads() {
		EnumSet<AvoidRoad> avoids = EnumSet.noneOf(AvoidRoad.class);
		// Only TOLLS and HIGHWAYS are read here and written in setAvoidRoads; any other road in a
		// set passed in is not stored.
		for (AvoidRoad road : EnumSet.of(AvoidRoad.TOLLS, AvoidRoad.HIGHWAYS)) {
			if (prefs.getBoolean(AVOID_KEY + road.roadType(), false)) {
				avoids.add(road);
			}
		}
		return avoids;
	}

	public void setAvoidRoads(EnumSet<AvoidRoad> avoids) {
		SharedPreferences.Editor editor = prefs.edit();
		for (AvoidRoad road : EnumSet.of(AvoidRoad.TOLLS, AvoidRoad.HIGHWAYS)) {
			// Every road's key is written, false when absent from the set, so leaving a road out
			// clears its stored flag.
			editor.putBoolean(AVOID_KEY + road.roadType(), avoids.contains(road));
		}
		editor.commit();
	}

	public boolean useGoogleNavigation() {
		return prefs.getBoolean(GOOGLE_NAVIGATION_KEY, false);
	}

	/**
	 * Settings the screen does not hold keep the defaults of RoutingOptions.
	 */
	public RoutingOptions getRoutingOptions() {
		RoutingOptions options = new RoutingOptions();
		// A missing key is read as an empty string; when fromString gives null, the field keeps
		// its RoutingOptions default.
		RoutingOptions.TravelingMode mode = RoutingOptions.TravelingMode.fromString(prefs.getString(TRAVEL_MODE_KEY, ""));
		RoutingOptions.RouteType type = RoutingOptions.RouteType.fromString(prefs.getString(ROUTE_TYPE_KEY, ""));
		RoutingOptions.DirectionsTextLanguage language = RoutingOptions.DirectionsTextLanguage.fromString(prefs.getString(LANGUAGE_KEY, ""));
		options.travelingMode = (mode == null) ? options.travelingMode : mode;
		options.routeType = (type == null) ? options.routeType : type;
		options.textLanguage = (language == null) ? options.textLanguage : language;
		try {
			// Stored as a string; the default is turned into a string too, so a missing key parses
			// back to it, e.g. "15" gives 15 and "abc" leaves the default.
			options.serviceTime = Integer.parseInt(prefs.getString(SERVICE_TIME_KEY, String.valueOf(options.serviceTime)));
		} catch (NumberFormatException e) {
			// keeps the default service time
		}
		options.optimizeDestinationsOrder = isOptimizeOrder();
		options.avoids = getAvoidRoads();
		return options;
	}
}
