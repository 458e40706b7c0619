/*
 * Runs a local HttpServer whose optimize endpoint records the posted JSON in routed and answers
 * 503, points the routing host system property at it, and seeds two locations, Depot and Shop. The
 * routing test hands route and location cursors to RouteController.handleCursors, checks the route
 * now held by the RouteHolder singleton, then waits for the callback to report a failure and reads
 * the recorded request. The other test reads the same rows through CustomerFactory and checks
 * NearPlacesHolder's marker and index lookups.
 */
package com.prirotor.mobile.commons.routing;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirotor.mobile.commons.model.CustomerFactory;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.NearPlacesHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteInfo;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A saved route and its stops loaded from the app's database cursors, then sent for routing; the
 * routing host here only records the request. Also the customer factory and the near places
 * holder over the same stops.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleCursorsTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile JsonObject routed;
    private FragmentActivity activity;
    private ApplicationDatabase database;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below from server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/1.0/optimize", exchange -> {
            routed = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
            // A 503 with length -1 sends no body, so the routing call fails and the callback's
            // failure path runs.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("prirotor.routing.host", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        database = ApplicationDatabase.getInstance(activity);
        for (String alias : new String[] { "Depot", "Shop" }) {
            // Latitude is 44.5 plus a tenth of the alias length: "Depot" (5) gives 45.0 and "Shop"
            // (4) gives 44.9.
            PrirotorLocation stop = new PrirotorLocation(new LatLng(44.5 + alias.length() / 10.0, 26.0));
            stop.setAlias(alias);
            // Creation times are 5000 ms for Depot and 4000 ms for Shop.
            stop.setCreation(new org.joda.time.DateTime(alias.length() * 1000L));
            database.insertRow("location", stop.toContentValues());
        }
    }

    @After
    public void stop() {
        server.stop(0);
        // The property is cleared so later tests do not reach this stopped server.
        System.clearProperty("prirotor.routing.host");
    }

    @Test
    public void savedRouteIsLoadedAndRouted() throws Exception {
        PrirotorRoute saved = new PrirotorRoute();
        saved.setName("Tuesday");
        long id = database.insertRow("route", saved.toContentValues());
        // A one-element array lets the anonymous callback store whichever error arrives.
        final Object[] failure = new Object[1];
        RouteController controller = new RouteController(new RouteCallback() {
            public void onSuccess(RouteInfo result) {
            }

            public void onRetrofitError(RetrofitError error) {
                failure[0] = error;
            }

            public void onFailure(Exception e) {
                failure[0] = e;
            }
        }, activity);

        // A null cursor and an already closed cursor both leave the current route unchanged, so
        // its name is still not "Tuesday".
        Cursor closed = database.getLocationsCursor(false);
        closed.close();
        controller.handleCursors(null, database.queryById("route", id));
        controller.handleCursors(closed, database.queryById("route", id));
        assertNotEquals("Tuesday", RouteHolder.getInstance().currentRoute().getName());

        Cursor locations = database.getLocationsCursor(false);
        // Both stops load in order even though the cursor is handed over sitting on its last row.
        locations.moveToLast();
        controller.handleCursors(locations, database.queryById("route", id));
        assertEquals("Tuesday", RouteHolder.getInstance().currentRoute().getName());
        assertEquals(id, RouteHolder.getInstance().currentRoute().getDatabaseID());
        List<CustomerInterface> stops = RouteHolder.getInstance().getDestinations();
        assertEquals(Arrays.asList("Depot", "Shop"), Arrays.asList(stops.get(0).getAlias(), stops.get(1).getAlias()));
        // Polls for up to 20 seconds, idling the main looper every 20 ms so callbacks posted there
        // can run.
        for (long end = System.currentTimeMillis() + 20000; failure[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(failure[0]);
        JsonArray waypoints = routed.getAsJsonArray("waypoints");
        assertEquals(2, waypoints.size());
        // The request lists Depot (45.0) before Shop (44.9), the order of the loaded stops.
        assertEquals(45.0, waypoints.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-5);
        assertEquals(44.9, waypoints.get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-5);
    }

    @Test
    public void stopsFromCursorAndNearPlaces() {
        Cursor locations = database.getLocationsCursor(false);
        // The first read is made without a move on the cursor, and moveToNext then reaches the
        // second row, Shop.
        CustomerInterface depot = CustomerFactory.fromCursor(locations);
        assertEquals("Depot", depot.getAlias());
        assertEquals(45.0, depot.getCoordinates().latitude, 1e-5);
        locations.moveToNext();
        CustomerInterface shop = CustomerFactory.fromCursor(locations);

        GoogleMap map = new SupportMapFragment().getMap();
        depot.setMarker(map.addMarker(new MarkerOptions()));
        NearPlacesHolder places = new NearPlacesHolder();
        places.setPlaces(Arrays.asList(depot, shop));
        assertSame(depot, places.findByMarker(depot.getMarker()));
        // A marker that belongs to no place gives null.
        assertNull(places.findByMarker(map.addMarker(new MarkerOptions())));
        // Index 2 lies past the two places and gives null rather than an exception.
        assertNull(places.findByIndex(2));
        assertSame(depot, places.removeByIndex(0));
        // clearAll returns the remaining places, here only Shop, and leaves the holder empty.
        assertEquals(Arrays.asList(shop), places.clearAll());
        assertTrue(places.get().isEmpty());
    }
}
