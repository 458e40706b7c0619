/*
 * Groups empty column holders for the location, route and route stop tables; each one inherits
 * only the BaseColumns constants.
 */
package com.prirotor.mobile.commons.storage;

import android.provider.BaseColumns;

public class DatabaseContract {
	public static class LocationColumns implements BaseColumns {

	}

	public static class RouteColumns implements BaseColumns {

	}

	public static class RouteStopColumns implements BaseColumns {

	}
}
