/*
 * Drives RouteActivity's optimize menu end to end against the server rule, which records each
 * optimize request in server.routing.optimized and each directions query in
 * server.directions.queries. Stops are built from coordinate pairs, and A, B and C are labelled by
 * reference as addresses "A", "B" and "C", so stops(route) prints the shown order. optimize opens
 * the menu, sets the dialog's choices, presses OK, then idles until the progress dialog is gone
 * and the application's executor is empty. assertTotals recomputes the expected distance and
 * duration from DirectionsService.metres and a travel-mode speed. Every opened activity is kept in
 * SCREENS and destroyed after each test.
 */
package com.prirotor.mobile.commons.routing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.activity.SettingsWrapperActivity;
import com.prirotor.mobile.commons.app.RoutingApplication;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.RouteDirections;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.views.dialog.OptimizationDialog;
import com.prirotor.mobile.commons.views.fragments.RouteStopListFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.DirectionsService;
import standin.RoutingService;
import standin.StandInServer;

import static com.prirotor.mobile.commons.MainActivityTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Optimizing the route from RouteActivity's menu, and the settings that change the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteControllerTest {
    /**
     * All three lie on latitude 45.0 at longitudes 25.0, 25.5 and 25.25, so C sits between A and
     * B. They are matched by reference in destinations, so an equal copy would get an empty
     * address.
     */
    private static final double[] A = { 45.0, 25.0 }, B = { 45.0, 25.5 }, C = { 45.0, 25.25 };

    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh route in the RouteHolder singleton, and clearing
        // LocationSourceFactory's static instance keeps a location source from an earlier test out
        // of this one.
        RouteHolder.getInstance().initializeRoute();
        ReflectionHelpers.setStaticField(LocationSourceFactory.class, "instance", null);
    }

    @After
    public void tearDown() {
        // screens subscribed to the app-wide bus leave it
        for (ActivityController<?> screen : SCREENS) {
            screen.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    @Test
    public void optimizeOrdersTheStopsAndKeepsTheTotals() {
        RouteActivity route = routeWith(A, B, C);
        optimize(route, true, false, true);

        // With C between A and B, optimizing reorders the stops to A, C, B.
        assertEquals("A C B", stops(route));
        RoutingService.Options options = server.routing.optimized.get(0);
        // Order optimized (1), no round trip (keepLast 0) and the default purpose "fast".
        assertEquals(1, options.optimize);
        assertEquals(0, options.keepLast);
        assertEquals("fast", options.purpose);
        Map<String, String> query = server.directions.queries.get(0);
        // Only the middle stop C is sent as a waypoint between the two ends.
        assertEquals("45.0,25.25", query.get("waypoints"));
        assertEquals("tolls", query.get("avoid"));
        assertEquals("driving", query.get("mode"));
        assertTotals(DirectionsService.SPEEDS.get("driving"), A, C, B);
        RouteDirections directions = RouteHolder.getInstance().currentRoute().getDirections();
        // Two legs give four polyline points, and index 3, the end of the last leg, is B at 45.0,
        // 25.5.
        assertEquals(45.0, directions.getPolyLine().get(3).getLatitude(), 1e-9);
        assertEquals(25.5, directions.getPolyLine().get(3).getLongitude(), 1e-9);
        RoutePreferences preferences = new RoutePreferences(app);
        // The dialog's choices are saved in RoutePreferences.
        assertTrue(preferences.isOptimizeOrder());
        assertEquals(EnumSet.of(RoutingOptions.AvoidRoad.TOLLS), preferences.getAvoidRoads());
    }

    @Test
    public void keepOrderWithRoundTripKeepsTheStopsAndReturnsToTheStart() {
        RouteActivity route = routeWith(A, B, C);
        // Keep the order, make a round trip, no toll avoidance.
        optimize(route, false, true, false);

        assertEquals("A B C", stops(route));
        assertEquals(0, server.routing.optimized.get(0).optimize);
        assertEquals(1, server.routing.optimized.get(0).keepLast);
        // The round trip adds a final leg from C back to A.
        assertTotals(DirectionsService.SPEEDS.get("driving"), A, B, C, A);
        assertFalse(new RoutePreferences(app).isOptimizeOrder());
    }

    @Test
    public void stopLimitIsFifteenForStandardAndOneHundredFiftyForPremium() {
        // Sixteen stops exceed the standard limit of 15, so an alert is shown and no request is
        // sent.
        RouteActivity route = routeWith(stops(16));
        optimize(route, false, false, false);
        assertEquals("A route can have at most 15 destinations.", alert());
        assertTrue(server.routing.optimized.isEmpty());

        // An account of the configured type whose is_premium user data is "true" lifts the limit,
        // so the same 16 stops are optimized.
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("user@example.com", app.getString(R.string.config_account_type));
        accounts.addAccountExplicitly(account, "secret", null);
        accounts.setUserData(account, "com.mysmartroute.is_premium", "true");
        optimize(route, false, false, false);
        assertEquals(1, server.routing.optimized.size());
        // batches of ten points, the second starting at the tenth stop
        assertEquals(2, server.directions.queries.size());
        // Stop i lies at 45 + i/64, so 45.140625 is 45 + 9/64, the stop at index 9.
        assertEquals("45.140625,25.0", server.directions.queries.get(1).get("origin"));
        assertTrue(RouteHolder.getInstance().currentRoute().isOptimized());

        // 151 stops exceed the premium limit of 150; the alert appears and the request count stays
        // at 1.
        RouteHolder.getInstance().setDestinations(destinations(stops(151)));
        optimize(route, false, false, false);
        assertEquals("A route can have at most 150 destinations.", alert());
        assertEquals(1, server.routing.optimized.size());
    }

    @Test
    public void singleDestinationStartsFromTheCurrentLocation() {
        RouteActivity route = routeWith(B);
        // With one destination and no known position, only a waiting toast appears and nothing is
        // sent.
        optimize(route, true, false, false);
        assertEquals(app.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());
        assertTrue(server.routing.optimized.isEmpty());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(A[0]);
        here.setLongitude(A[1]);
        here.setTime(1000L);
        // After a fix at A, the single leg runs from the current position A to destination B.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        optimize(route, true, false, false);
        assertEquals("45.0,25.0", server.directions.queries.get(0).get("origin"));
        assertEquals("45.0,25.5", server.directions.queries.get(0).get("destination"));
        assertEquals("B", stops(route));
        assertTotals(DirectionsService.SPEEDS.get("driving"), A, B);
    }

    @Test
    public void serverErrorIsShownAndEndsTheProgress() {
        // A route with no stops is answered with 400, shown as an alert, and the route is not
        // marked optimized.
        RouteActivity route = routeWith();
        optimize(route, true, false, false);
        assertEquals("400 Bad Request", alert());
        assertFalse(RouteHolder.getInstance().currentRoute().isOptimized());
    }

    @Test
    public void aFailedDirectionsBatchIsShownAndDeliversNoRoute() throws Exception {
        HttpServer google = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This server answers every directions query with ZERO_RESULTS and an empty route list.
        google.createContext("/maps/api/directions/json", exchange -> {
            byte[] body = "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        google.start();
        System.setProperty("prirotor.google.host", "http://127.0.0.1:" + google.getAddress().getPort());
        RouteActivity route = routeWith(A, B, C);
        RouteDirections before = RouteHolder.getInstance().currentRoute().getDirections();
        optimize(route, true, false, false);
        google.stop(0);
        assertEquals("ZERO_RESULTS", alert());
        // The failed batch leaves the route's earlier directions object in place.
        assertSame(before, RouteHolder.getInstance().currentRoute().getDirections());
    }

    @Test
    public void settingsChangeTheNextOptimizeAndNavigation() {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
        SettingsWrapperActivity settings = open(Robolectric.buildActivity(SettingsWrapperActivity.class, tapEntry(main, 5)));
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // The key order fixes the list positions used below: 0 travel mode, 1 route type, 4 use of
        // navigation.
        assertEquals("[travel_mode, route_type, directions_language, service_time, use_google_navigation]", keys.toString());
        // Entry 2 of travel mode and entry 1 of route type give "walking" and "short" in the
        // requests below, and the click on position 4 toggles the navigation preference.
        choose(settings.getListView(), 0, 2);
        choose(settings.getListView(), 1, 1);
        settings.getListView().performItemClick(null, 4, 4);

        RouteActivity route = routeWith(A, B);
        optimize(route, false, false, false);
        assertEquals("short", server.routing.optimized.get(0).purpose);
        assertEquals("walking", server.directions.queries.get(0).get("mode"));
        assertTotals(DirectionsService.SPEEDS.get("walking"), A, B);

        ResolveInfo navigation = new ResolveInfo();
        navigation.activityInfo = new ActivityInfo();
        navigation.activityInfo.packageName = "navigation.app";
        navigation.activityInfo.name = "navigation.app.Navigate";
        Uri target = Uri.parse("google.navigation:q=45.0,25.0&mode=d");
        // Registering an activity for the navigation view intent lets it resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, target), navigation);
        ListView list = ((RouteStopListFragment) route.getSupportFragmentManager().findFragmentByTag("dslvTag")).getListView();
        // Tapping the stop row opens a popup, and its "Navigate" row is clicked.
        list.performItemClick(list.getChildAt(1), 1, 0);
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), "Navigate").performClick();
        assertEquals(target, shadowOf(route).getNextStartedActivity().getData());
    }

    /**
     * Steps of 1/64 are exact in binary, so coordinates print exactly, as in "45.140625".
     */
    private static double[][] stops(int count) {
        double[][] stops = new double[count][];
        for (int i = 0; i < count; i++) {
            stops[i] = new double[] { 45.0 + i / 64.0, 25.0 };
        }
        return stops;
    }

    private static List<CustomerInterface> destinations(double[]... stops) {
        List<CustomerInterface> destinations = new ArrayList<CustomerInterface>();
        for (double[] stop : stops) {
            PrirotorLocation location = new PrirotorLocation(new LatLng(stop[0], stop[1]));
            location.setAddress(stop == A ? "A" : stop == B ? "B" : stop == C ? "C" : "");
            destinations.add(location);
        }
        return destinations;
    }

    private static RouteActivity routeWith(double[]... stops) {
        RouteHolder.getInstance().setDestinations(destinations(stops));
        return open(Robolectric.buildActivity(RouteActivity.class));
    }

    /**
     * The controller is added before setup, so tearDown destroys it even when setup throws.
     */
    private static <T extends Activity> T open(ActivityController<T> screen) {
        SCREENS.add(screen);
        return screen.setup().get();
    }

    /**
     * Menu Optimize, the dialog's choices and OK, then waits until the progress dialog is gone
     * and the routing threads are done.
     */
    private void optimize(RouteActivity route, boolean optimizeOrder, boolean roundTrip, boolean avoidTolls) {
        FragmentManager fragments = route.getSupportFragmentManager();
        shadowOf(route).clickMenuItem(4);
        // Runs the dialog fragment's pending transaction now, so findFragmentByTag finds it on the
        // next line.
        fragments.executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag(OptimizationDialog.TAG)).getDialog();
        dialog.findViewById(optimizeOrder ? R.id.btnOptimizeOrder : R.id.btnKeepOrder).performClick();
        for (int id : new int[] { R.id.checkRoundTrip, R.id.checkAvoidTolls }) {
            CheckBox check = (CheckBox) dialog.findViewById(id);
            // performClick toggles a box, so it is clicked only when its state differs from the
            // wanted one.
            if (check.isChecked() != (id == R.id.checkRoundTrip ? roundTrip : avoidTolls)) {
                check.performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ThreadPoolExecutor executor = ((RoutingApplication) app).getExecutor();
        long end = System.currentTimeMillis() + 20000L;
        // Loops while the progress dialog is shown or the executor has running or queued tasks,
        // failing after 20 seconds; yield gives the worker threads time to run.
        while (fragments.findFragmentByTag("SimpleProgressDialogFragment") != null
                || executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
            assertTrue("routing took too long", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        // One more idle delivers results posted to the main looper after the last task finished.
        ShadowLooper.idleMainLooper();
    }

    private static String stops(RouteActivity route) {
        ListAdapter adapter = ((RouteStopListFragment) route.getSupportFragmentManager().findFragmentByTag("dslvTag")).getListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : " ").append(((CustomerInterface) adapter.getItem(i)).getAddress());
        }
        return names.toString();
    }

    /**
     * Sums each leg's rounded metres, and each leg's duration as round(metres / speed), then
     * expects two polyline points per leg; path A, B is one leg and two points.
     */
    private static void assertTotals(double speed, double[]... path) {
        long distance = 0, duration = 0;
        for (int i = 1; i < path.length; i++) {
            long metres = Math.round(DirectionsService.metres(path[i - 1], path[i]));
            distance += metres;
            duration += Math.round(metres / speed);
        }
        RouteDirections directions = RouteHolder.getInstance().currentRoute().getDirections();
        assertEquals(distance, directions.getTotalDistance(), 0.0);
        assertEquals(duration, directions.getTotalDuration(), 0.0);
        assertEquals(2 * (path.length - 1), directions.getPolyLine().size());
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must still be showing, and its message is returned.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void choose(ListView preferences, int position, int entry) {
        // Clicking the preference row opens its choice dialog, and clicking the entry there picks
        // the value.
        preferences.performItemClick(null, position, position);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, entry, entry);
        // ListPreference posts its dismiss to the dialog's decor view, which Robolectric leaves detached
        choices.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first and returns the parent of the first TextView whose text equals the
     * given one, so the click lands on its row; null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
