/*
 * Exercises the app's content provider through the application ContentResolver: insert, query,
 * update and delete over the route, location and route-stop URIs, and applyBatch. values builds
 * ContentValues from alternating name and value arguments, and column joins one column of every
 * returned row with commas, so each check compares a single string and an empty result compares as
 * "". The batch test shows that a batch with a failing operation leaves no row behind.
 */
package com.prirotor.mobile.commons.providers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.prirotor.mobile.commons.LocationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The content provider as the app's resolver reaches it, over the URIs that ProviderUris builds.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Arguments alternate key, value, key, value; every value is stored as a String through
     * String.valueOf, so the sequence 2 - i goes in as "2" or "1". An odd count of arguments would
     * throw ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** The given column of each row, in order. */
    private String column(Uri uri, String selection, String[] args, String column) {
        // A null projection asks for all columns, and a null sort order leaves row order to the
        // provider.
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            // A comma goes before every value but the first, so rows "Depot" and "Mill" give
            // "Depot,Mill".
            text.append(text.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return text.toString();
    }

    @Test
    public void routesLocationsAndStopsAreInsertedQueriedUpdatedAndDeleted() {
        Uri route = resolver.insert(ProviderUris.RouteUris.CONTENT_URI, values("name", "Monday", "r_route_uuid", "r-1"));
        // The new row's id is read back from the URI that insert returns.
        String routeId = ProviderUris.RouteUris.getRouteId(route);
        assertEquals("Monday", column(ProviderUris.RouteUris.uriForRoute(routeId), null, null, "name"));
        assertEquals(routeId, column(ProviderUris.RouteUris.uriForRouteUuid("r-1"), null, null, "_id"));

        String[] ids = new String[2];
        String[] names = { "Depot", "Bakery" };
        for (int i = 0; i < 2; i++) {
            Uri location = resolver.insert(ProviderUris.LocationUris.CONTENT_URI, values("name", names[i], "l_location_uuid", "l-" + i));
            ids[i] = ProviderUris.LocationUris.getLocationId(location);
            // Depot gets sequence 2 and Bakery 1, so any listing ordered by sequence puts Bakery
            // first.
            resolver.insert(ProviderUris.RouteStopUris.CONTENT_URI, values("id_route", routeId, "id_location", ids[i],
                    "rl_route_uuid", "r-1", "rl_location_uuid", "l-" + i, "rl_sequence", 2 - i));
        }
        // The route's locations come back as "Bakery,Depot", following the stop sequence rather
        // than insertion order.
        assertEquals("Bakery,Depot", column(ProviderUris.LocationUris.locationsUriForRoute(routeId), null, null, "name"));
        assertEquals("l-1,l-0", column(ProviderUris.RouteStopUris.routeStopsUriForRoute("r-1"), null, null, "rl_location_uuid"));

        assertEquals(1, resolver.update(ProviderUris.LocationUris.CONTENT_URI, values("name", "Mill"), "l_location_uuid=?", new String[] { "l-1" }));
        // The unfiltered location query lists rows in insertion order, with Bakery's row now named
        // Mill.
        assertEquals("Depot,Mill", column(ProviderUris.LocationUris.CONTENT_URI, null, null, "name"));
        assertEquals(1, resolver.delete(ProviderUris.RouteStopUris.CONTENT_URI, "rl_location_uuid=?", new String[] { "l-0" }));
        assertEquals("l-1", column(ProviderUris.RouteStopUris.routeStopsUriForRoute("r-1"), null, null, "rl_location_uuid"));
        assertEquals(1, resolver.delete(ProviderUris.RouteUris.CONTENT_URI, "_id=?", new String[] { routeId }));
        assertEquals("", column(ProviderUris.RouteUris.CONTENT_URI, null, null, "name"));

        // the base URI, here an equal copy of the constant, reopens the database as a new one
        assertEquals(1, resolver.delete(Uri.parse(ProviderUris.BASE_URI.toString()), null, null));
        // After that delete the location table is empty as well.
        assertEquals("", column(ProviderUris.LocationUris.CONTENT_URI, null, null, "name"));
    }

    @Test
    public void aBatchIsOneTransaction() throws Exception {
        ContentProviderOperation depot = ContentProviderOperation.newInsert(ProviderUris.LocationUris.CONTENT_URI)
                .withValues(values("name", "Depot")).build();
        // This update names a column the table lacks, so applying the batch fails.
        ContentProviderOperation bad = ContentProviderOperation.newUpdate(ProviderUris.LocationUris.CONTENT_URI)
                .withValues(values("no_such_column", "x")).build();
        try {
            resolver.applyBatch("com.prirotor.mobile.apps.mysmartroute", new ArrayList<>(Arrays.asList(depot, bad)));
            // The catch accepts either a RuntimeException or an OperationApplicationException.
            fail();
        } catch (RuntimeException | OperationApplicationException expected) {
        }
        // The Depot insert that ran before the failing update in the same batch is undone too.
        assertEquals("", column(ProviderUris.LocationUris.CONTENT_URI, null, null, "name"));

        ContentProviderOperation rename = ContentProviderOperation.newUpdate(ProviderUris.LocationUris.CONTENT_URI)
                .withValues(values("name", "Mill")).withSelection("name=?", new String[] { "Depot" }).build();
        resolver.applyBatch("com.prirotor.mobile.apps.mysmartroute", new ArrayList<>(Arrays.asList(depot, rename)));
        assertEquals("Mill", column(ProviderUris.LocationUris.CONTENT_URI, null, null, "name"));
    }
}
