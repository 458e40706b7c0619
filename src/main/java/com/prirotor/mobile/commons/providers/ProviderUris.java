/*
 * Builds and parses the content URIs that the database provider matches, all rooted at BASE_URI
 * and grouped by table, with each group inheriting that table's column names from
 * DatabaseContract.
 */
package com.prirotor.mobile.commons.providers;

import android.net.Uri;

import com.prirotor.mobile.commons.storage.DatabaseContract;

public class ProviderUris {

    public static final Uri BASE_URI = Uri
			.parse("content://com.prirotor.mobile.apps.mysmartroute");

	public static class RouteUris extends DatabaseContract.RouteColumns {

		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("routes").build();
		public static Uri uriForRoute(String routeId) {
			return CONTENT_URI.buildUpon().appendPath(routeId).build();
		}
		public static String getRouteId(Uri uri) {
			// Returns path segment 1, so routes/7 gives 7; it does not check that the URI is a
			// route URI.
			return uri.getPathSegments().get(1);
		}

		public static Uri uriForRouteUuid(String routeUuid) {
			// Produces routes/uuid/<uuid>, which the provider matches as a lookup by UUID.
			return CONTENT_URI.buildUpon().appendPath("uuid").appendPath(routeUuid).build();
		}
	}

	public static class LocationUris extends DatabaseContract.LocationColumns {

		public static final Uri CONTENT_URI = BASE_URI.buildUpon()
				.appendPath("locations").build();

		public static Uri uriForLocation(String locationId) {
			return CONTENT_URI.buildUpon().appendPath(locationId).build();
		}

		public static String getLocationId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

        public static Uri locationsUriForRoute(String routeId) {
            // Produces routes/<id>/locations, which the provider joins on route_location.id_route.
            return RouteUris.CONTENT_URI.buildUpon().appendPath(routeId).appendPath("locations").build();
        }
    }

    public static class RouteStopUris extends DatabaseContract.RouteStopColumns {

		public static final Uri CONTENT_URI = BASE_URI.buildUpon()
				.appendPath("route_stops").build();

		public static Uri uriForRouteStop(String routeStopId) {
			return CONTENT_URI.buildUpon().appendPath(routeStopId).build();
		}

		public static Uri routeStopsUriForRoute(String routeId) {
			// Produces routes/<id>/stops; the provider compares that segment with the route UUID
			// column.
			return RouteUris.CONTENT_URI.buildUpon().appendPath(routeId).appendPath("stops").build();
		}
	}
}
