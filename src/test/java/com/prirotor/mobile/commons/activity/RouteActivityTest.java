/*
 * Drives RouteActivity under Robolectric over a route of three stops added before each test,
 * through its stop list, list header, row popup menu and options menu. Results are checked on the
 * shared route in RouteHolder, on the list rows and in the application database. The helpers keep
 * activity and list pointing at the live screen, so open or turn must run again whenever the
 * activity is rebuilt. Dialogs are answered by fragment tag, and ShadowLooper.idleMainLooper runs
 * posted work after each gesture so that assertions see its effects. Stop order is compared as
 * comma-joined names.
 */
package com.prirotor.mobile.commons.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.fragments.LocationsManager;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.routing.provider.google.model.Coordinates;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.adapters.RouteStopAdapter;
import com.prirotor.mobile.commons.views.dialog.ItemListDialogFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import static com.prirotor.mobile.commons.RouteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route screen: its list of stops, its header, the menu of a row, the route menu, and the
 * route kept while the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    /**
     * Kept so that tests can pause, stop, destroy or recreate this same activity, not only read
     * it.
     */
    private ActivityController<RouteActivity> screen;
    private RouteActivity activity;
    /**
     * Three stops give a count of four, so the list holds one row beyond the stops; row(list, -1)
     * reaches that header row.
     */
    private ListView list;

    @Before
    public void setUp() {
        // Initial order Depot, Baker, Mill; every test starts from it.
        addStops("Depot", "Baker", "Mill");
        open();
    }

    private void open() {
        screen = openRouteScreen();
        activity = screen.get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    /** Drags the stop at one position by its number onto the row of another. */
    private void drag(int from, int to) {
        // The drag starts on the stop-number view of the source row, so its window position is
        // taken rather than the row's.
        int[] handle = new int[2], origin = new int[2];
        row(list, from).findViewById(R.id.stopNumber).getLocationInWindow(handle);
        list.getLocationInWindow(origin);
        // Touch coordinates are relative to the list, with 4 px added to land inside the views. A
        // handle at window (10, 120) in a list at (0, 100) gives x = 14, y = 24.
        float x = handle[0] - origin[0] + 4, y = handle[1] - origin[1] + 4;
        // Only y changes during the drag; the finger moves straight down to 4 px below the target
        // row's top.
        float target = row(list, to).getTop() + 4;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, target);
        touch(list, MotionEvent.ACTION_UP, x, target);
        // Runs the reorder work the gesture posted before callers read the order.
        ShadowLooper.idleMainLooper();
    }

    private PrirotorRoute route() {
        return RouteHolder.getInstance().currentRoute();
    }

    private String title() {
        // The title is the text of the action bar's custom view, not the activity title.
        return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
    }

    private void menu(int id) {
        // The tests below show the ids: 1 starts a new route, 3 saves under a name, and 5 opens
        // LocationsManager.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    /** Types a name into the route name dialog and presses OK. */
    private void typeName(String name) {
        // Commits of the dialog fragment are asynchronous; without this the tag lookup can return
        // null.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("routeNameValidation");
        ((EditText) dialog.getDialog().findViewById(R.id.EditTextViewDialogId)).setText(name);
        answer(activity, "routeNameValidation", DialogInterface.BUTTON_POSITIVE);
    }

    private int savedRoutesNamed(String name) {
        Cursor saved = ApplicationDatabase.getInstance(activity).getSavedRoutesCursor();
        int count = 0;
        // Walks every saved row and counts matches in column 1, so a count of 1 also proves there
        // is no duplicate.
        for (boolean row = saved.moveToFirst(); row; row = saved.moveToNext()) {
            count += name.equals(saved.getString(1)) ? 1 : 0;
        }
        // Closed here because the cursor comes straight from the database helper.
        saved.close();
        return count;
    }

    @Test
    public void dragReordersAndFlingRemovesAfterConfirming() {
        assertEquals(4, list.getCount());
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.stopNumber)).getText().toString());
        assertEquals("Depot", ((TextView) row(list, 0).findViewById(R.id.textViewAlias1)).getText().toString());

        // Depot moves from first to last, and the route becomes dirty as an unsaved change.
        drag(0, 2);
        assertEquals("Baker,Mill,Depot", names());
        assertTrue(route().isDirty());

        // Fling positions count stops, not rows: position 1 is Mill after the drag. The removal
        // waits for the confirm dialog, so declining leaves the order untouched.
        fling(list, 1);
        answer(activity, "ConfirmDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Baker,Mill,Depot", names());

        fling(list, 1);
        answer(activity, "ConfirmDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Baker,Depot", names());
        // Three stops left plus the header row.
        assertEquals(3, list.getCount());
    }

    @Test
    public void headerAddsMyLocationTogglesRoundTripAndReverses() throws Exception {
        // A local HTTP server on the loopback address, port 0 so that the system picks a free
        // port, answers the geocode requests.
        HttpServer geocoder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final Object[][] addresses = { { "1 Canal Street", 51.5, 4.5 }, { "9 Mill Lane", 51.501, 4.5 }, { "Far Road", 40.0, 4.0 } };
        geocoder.createContext("/maps/api/geocode/json", exchange -> {
            // Returns every address whose latitude is within 0.01 of the requested one. For the
            // fix at 51.5005, both 51.5 and 51.501 differ by 0.0005 and match, while 40.0 does
            // not, which yields the two choices asserted below.
            String[] point = exchange.getRequestURI().getQuery().replace("latlng=", "").split(",");
            StringBuilder results = new StringBuilder();
            for (Object[] address : addresses) {
                if (Math.abs((Double) address[1] - Double.parseDouble(point[0])) < 0.01) {
                    results.append(results.length() == 0 ? "" : ",").append("{\"formatted_address\":\"").append(address[0])
                            .append("\",\"geometry\":{\"location\":{\"lat\":").append(address[1]).append(",\"lng\":").append(address[2]).append("}}}");
                }
            }
            byte[] body = ("{\"status\":\"OK\",\"results\":[" + results + "]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        geocoder.start();
        // Points the app's Google host at the local server; the finally block clears it so that
        // later tests are not affected.
        System.setProperty("prirotor.google.host", "http://127.0.0.1:" + geocoder.getAddress().getPort());
        try {
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // With GPS enabled, the add-my-location button waits for a fix and shows a progress
            // dialog meanwhile.
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            row(list, -1).findViewById(R.id.addMyLocation).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SimpleProgressDialogFragment"));

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.5005);
            fix.setLongitude(4.5);
            shadowOf(locations).simulateLocation(fix);
            ItemListDialogFragment choice = null;
            // Polls for up to 30 seconds in 20 ms steps, idling the main looper so that the
            // geocoder's result can post the address choice dialog.
            for (long end = System.currentTimeMillis() + 30000; choice == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                choice = (ItemListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ItemListDialogFragment.TAG);
            }
            ListView addressList = ((AlertDialog) choice.getDialog()).getListView();
            assertEquals(2, addressList.getCount());
            // Picks the second choice, "9 Mill Lane".
            addressList.performItemClick(addressList.getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
        } finally {
            geocoder.stop(0);
            System.clearProperty("prirotor.google.host");
        }
        CustomerInterface mine = RouteHolder.getInstance().getDestinations().get(0);
        assertEquals("9 Mill Lane", mine.getAddress());
        // The stop keeps the coordinates of the fix (51.5005), not those of the chosen address
        // (51.501); only the address text is taken from the choice.
        assertEquals(51.5005, mine.getCoordinates().latitude, 1e-9);
        assertEquals("9 Mill Lane", ApplicationDatabase.getInstance(activity).getLocation(mine.getDatabaseID()).getAddress());
        // Four stops now plus the header; the new stop goes first.
        assertEquals(5, list.getCount());
        assertEquals("9 Mill Lane", ((TextView) row(list, 0).findViewById(R.id.textViewAddress)).getText().toString());

        // A non-empty polyline makes the route count as optimized, so the next assertion shows
        // that toggling round trip drops that state.
        route().getDirections().setPolyLine(Arrays.asList(new Coordinates(52, 4)));
        row(list, -1).findViewById(R.id.checkBoxRoundTrip).performClick();
        assertTrue(route().isRoundTrip());
        assertFalse(route().isOptimized());

        row(list, -1).findViewById(R.id.btnReverseRoute).performClick();
        // The stop added from the fix now comes last and contributes the empty final entry after
        // the comma.
        assertEquals("Mill,Baker,Depot,", names());
    }

    @Test
    public void aWaitForMyLocationEndsWithTheScreen() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        row(list, -1).findViewById(R.id.addMyLocation).performClick();
        ShadowLooper.idleMainLooper();
        // The screen is destroyed while still waiting for a fix; the fix that arrives afterwards
        // must add no stop.
        screen.pause().stop().destroy();

        shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        ShadowLooper.idleMainLooper();
        assertEquals("Depot,Baker,Mill", names());
    }

    /** Taps the row of a stop and the item of its menu showing this text. */
    private void rowMenu(int position, String item) {
        // The list position is one more than the stop position because of the header row; the id
        // passed is the stop position.
        list.performItemClick(row(list, position), position + 1, position);
        // The row menu is a popup window, found as the latest one the application shadow recorded.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<View>();
        // Text search yields the label, and the clickable menu item is its parent, which is what
        // gets clicked.
        menu.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSearchedRowActsOnItsOwnStopAndARemovalOutlastsTheSearch() throws Exception {
        Filter search = ((Filterable) list.getAdapter()).getFilter();
        // Filtering runs off the main thread, so the count is awaited: "mill" leaves Mill plus the
        // header row.
        search.filter("mill");
        LocationData.await(() -> list.getCount() == 2);
        rowMenu(0, "Navigate");
        // The filtered row at position 0 acts on Mill, which is index 2 in the full route, so the
        // visited mark lands on that index.
        assertTrue(route().getDirections().isVisited(2));
        assertEquals(RouteStopAdapter.VISITED_COLOR, ((android.graphics.drawable.ColorDrawable) row(list, 0).getBackground()).getColor());

        fling(list, 0);
        answer(activity, "ConfirmDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // Removing through the filtered list takes out the right stop, and the removal still holds
        // once the filter is cleared, which leaves two stops plus the header.
        assertEquals("Depot,Baker", names());
        search.filter("");
        LocationData.await(() -> list.getCount() == 3);
    }

    @Test
    public void rowMenuChecksOnlyOptimizedRoutesAndNavigates() {
        // Before the route is optimized, Check marks nothing and shows the optimize-first alert
        // instead.
        rowMenu(0, "Check");
        assertFalse(route().getDirections().isVisited(0));
        assertEquals(activity.getString(R.string.alert_optimize_first),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        route().getDirections().setPolyLine(Arrays.asList(new Coordinates(52, 4)));
        rowMenu(0, "Check");
        assertTrue(route().getDirections().isVisited(0));
        assertEquals(RouteStopAdapter.VISITED_COLOR, ((android.graphics.drawable.ColorDrawable) row(list, 0).getBackground()).getColor());
        rowMenu(0, "Uncheck");
        assertFalse(route().getDirections().isVisited(0));

        // Navigate marks the stop visited even though no mapping app can open, in which case a
        // warning dialog is shown.
        rowMenu(2, "Navigate");
        assertTrue(route().getDirections().isVisited(2));
        assertEquals(activity.getString(R.string.warning_no_mapping_apps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        rowMenu(1, "Check");
        // Uncheck All clears every visited mark, not only the one on the row that was tapped.
        rowMenu(1, "Uncheck All");
        assertFalse(route().getDirections().isVisited(1) || route().getDirections().isVisited(2));
    }

    /** Turns the device: the screen is built again from its saved state. */
    private void turn() {
        // Recreate rebuilds the activity from its saved state, so the fields must be rebound to
        // the new instance before further lookups.
        screen.recreate();
        activity = screen.get();
        list = (ListView) activity.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void questionsOutlastTurningTheDevice() {
        // The confirm dialog raised by the fling must survive the rebuild and still act on the
        // route.
        fling(list, 1);
        turn();
        answer(activity, "ConfirmDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Depot,Baker,Mill", names());

        drag(0, 2);
        // A dirty route makes New ask about saving first; answering negative after the rebuild
        // discards the route and leaves it empty.
        menu(1);
        turn();
        answer(activity, "SimpleDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", names());
    }

    @Test
    public void saveWritesNewRouteRefusesBadNamesAndAsksBeforeOverwriting() {
        // New on a route with no unsaved changes clears it at once; the title falls back to
        // "Untitled".
        menu(1);
        assertEquals("", names());
        assertEquals("Untitled", title());

        menu(3);
        // This name is refused: the route stays new and the name dialog is shown again, which the
        // next call reuses.
        typeName("Route-7");
        assertTrue(route().isNew());
        typeName("Tour 1");
        assertEquals("Tour 1", title());
        assertEquals(1, savedRoutesNamed("Tour 1"));
        long tour = route().getDatabaseID();

        menu(1);
        menu(3);
        // Saving a second route under an existing name asks before overwriting. Declining returns
        // to the name prompt, while accepting reuses the existing row's database id.
        typeName("Tour 1");
        answer(activity, "SimpleDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        typeName("Tour 1");
        answer(activity, "SimpleDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(tour, route().getDatabaseID());

        menu(3);
        typeName("Tour 2");
        // The rename is checked after pause: the same row, with the same id, now carries "Tour 2",
        // and no "Tour 1" row remains.
        screen.pause();
        assertEquals(0, savedRoutesNamed("Tour 1"));
        assertEquals(1, savedRoutesNamed("Tour 2"));
        assertEquals(tour, route().getDatabaseID());
    }

    @Test
    public void newAsksToSaveUnsavedChangesFirstAndLocationsOpen() {
        drag(0, 2);
        menu(1);
        // Accepting the save prompt opens the name dialog; after saving, the same stops stay on
        // screen rather than a new route replacing them.
        answer(activity, "SimpleDialogFragment", DialogInterface.BUTTON_POSITIVE);
        typeName("Morning");
        assertEquals("Baker,Mill,Depot", names());

        menu(1);
        assertEquals("", names());
        String fresh = route().getRouteUuid();
        // Even the empty fresh route prompts here; declining still starts another route, which
        // gets a different uuid.
        menu(1);
        answer(activity, "SimpleDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertNotEquals(fresh, route().getRouteUuid());

        menu(5);
        Intent locations = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationsManager.class.getName(), locations.getComponent().getClassName());
        // LocationsManager learns through this extra which screen started it.
        assertEquals("RouteActivity", locations.getStringExtra("startedFrom"));
    }

    @Test
    public void routeAndStopOrderSurviveLeavingAndComingBack() {
        // Order becomes Baker, Mill, Depot, then flinging position 0 removes Baker.
        drag(0, 2);
        fling(list, 0);
        answer(activity, "ConfirmDialogFragment", DialogInterface.BUTTON_POSITIVE);
        String name = route().getName();
        screen.pause().stop().destroy();

        // After a new process the route is read back, so the name and the order Mill, Depot must
        // have been persisted.
        newProcess();
        open();
        assertEquals("Mill,Depot", names());
        assertEquals(name, title());
        assertEquals("Mill", ((TextView) row(list, 0).findViewById(R.id.textViewAlias1)).getText().toString());
    }
}
