/*
 * Tests the saved-route chooser with the RouteScreens helpers. setUp saves two named routes: North
 * with Ash and Birch, and South with Cedar. It then starts a new current route holding only Depot,
 * so importing must be seen to replace that route. One test picks South from the chooser opened by
 * the route screen, checks what is persisted, and delivers the result back to the route screen.
 * Two others delete a route by a fling on its row, once directly and once while a filter is
 * active.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static com.prirotor.mobile.commons.RouteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing a saved route into the route screen, and deleting a saved route.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRouteActivityTest {

    /**
     * The database ID of South, read in setUp because South is saved last.
     */
    private long south;

    @Before
    public void setUp() {
        ApplicationDatabase database = ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String[] saved : new String[][] { { "North", "Ash", "Birch" }, { "South", "Cedar" } }) {
            RouteHolder.getInstance().initializeRoute().setName(saved[0]);
            addStops(saved[1]);
            // The first stop is added on its own and the rest as the tail of the array. For South
            // that tail is copyOfRange from 2 to 2, an empty array.
            addStops(java.util.Arrays.copyOfRange(saved, 2, saved.length));
            database.saveCurrentRoute();
        }
        south = RouteHolder.getInstance().currentRoute().getDatabaseID();
        // After newProcess, the unsaved current route gets a single Depot stop, which the checks
        // after importing must no longer show.
        newProcess();
        addStops("Depot");
    }

    /** The list position of the saved route with this name. */
    private static int position(ListView list, String name) {
        // Linear scan that returns -1 when no row has that name. The deletion tests use this to
        // assert that a route is gone.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((PrirotorRoute) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void choosingASavedRouteMakesItTheCurrentRoute() {
        ActivityController<RouteActivity> screen = openRouteScreen();
        RouteActivity route = screen.get();
        // This menu item is expected to start ImportRouteActivity for a result, and its intent is
        // reused to start the chooser.
        route.onOptionsItemSelected(new RoboMenuItem(2));
        Intent importing = shadowOf(route).getNextStartedActivityForResult().intent;
        // Pauses and stops the route screen as when another screen covers it. It is restarted only
        // after the result has been delivered.
        screen.pause().stop();

        ActivityController<ImportRouteActivity> chooser = Robolectric.buildActivity(ImportRouteActivity.class, importing).setup();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) chooser.get().findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        int chosen = position(list, "South");
        list.performItemClick(row(list, chosen), chosen, chosen);
        assertTrue(chooser.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser.get()).getResultCode());
        assertEquals("Cedar", names());
        // The choice is persisted twice: the route ID in RoutePreferences and the route's UUID in
        // the default preferences.
        assertEquals(south, new RoutePreferences(route).getRouteId());
        assertEquals(RouteHolder.getInstance().currentRoute().getRouteUuid(), PreferenceManager
                .getDefaultSharedPreferences(route).getString("com.mysmartroute.route.uuid", null));
        chooser.pause().stop().destroy();

        // The result is delivered before restart and resume, which is the order the system uses.
        // The screen then shows South as its title with Cedar first.
        shadowOf(route).receiveResult(importing, Activity.RESULT_OK, null);
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("South", ((TextView) route.getSupportActionBar().getCustomView()).getText().toString());
        ListView stops = (ListView) route.findViewById(android.R.id.list);
        assertEquals("Cedar", ((TextView) row(stops, 0).findViewById(R.id.textViewAlias1)).getText().toString());
        assertEquals(2, stops.getCount());
    }

    @Test
    public void flingDeletesASavedRouteAfterConfirming() {
        ActivityController<ImportRouteActivity> chooser = Robolectric.buildActivity(ImportRouteActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) chooser.get().findViewById(android.R.id.list);
        long north = ((PrirotorRoute) list.getItemAtPosition(position(list, "North"))).getDatabaseID();
        // A fling on a row asks for confirmation. The positive answer must delete the route row
        // and its locations while South's destinations stay.
        fling(list, position(list, "North"));
        answer(chooser.get(), "ConfirmDialogFragment", DialogInterface.BUTTON_POSITIVE);

        assertEquals(-1, position(list, "North"));
        ApplicationDatabase database = ApplicationDatabase.getInstance(chooser.get());
        assertEquals(0, database.queryById("route", north).getCount());
        assertEquals(0, database.getRouteLocations(north).size());
        assertEquals(1, database.getRouteDestinations(south).size());
    }

    @Test
    public void aRouteDeletedWhileSearchingStaysDeletedAfterTheSearch() throws Exception {
        ActivityController<ImportRouteActivity> chooser = Robolectric.buildActivity(ImportRouteActivity.class).setup();
        ListView list = (ListView) chooser.get().findViewById(android.R.id.list);
        Filter search = ((Filterable) list.getAdapter()).getFilter();
        // Filtering runs asynchronously, so the test waits until one row is left. After the
        // deletion, clearing the filter must bring North back but not South.
        search.filter("sou");
        LocationData.await(() -> list.getCount() == 1);
        fling(list, 0);
        answer(chooser.get(), "ConfirmDialogFragment", DialogInterface.BUTTON_POSITIVE);
        search.filter("");
        LocationData.await(() -> position(list, "North") != -1);
        assertEquals(-1, position(list, "South"));
    }
}
