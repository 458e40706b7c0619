/*
 * Tests the main screen's destinations dialog. The choose-destination menu item opens the dialog
 * on three stops, and the test taps rows of its list. Depending on the preference and on which
 * view apps are installed, a tap starts a google.navigation URI, a geo URI, or only a warning. A
 * tap also marks the stop as visited, and a long tap clears the mark.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.RouteHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.prirotor.mobile.commons.RouteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Navigating to a stop chosen from the main screen's destinations dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDestinationsDialogTest {

    private MainActivity main;
    private ListView stops;

    @Before
    public void setUp() {
        // The stops are added before the activity is built, so the dialog lists them.
        addStops("Depot", "Baker", "Mill");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.string.choose_destination));
        // Running the pending transactions and idling the looper shows the dialog and lays out its
        // views before the list is searched for.
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        RouteDestinationsDialog dialog = (RouteDestinationsDialog) main.getSupportFragmentManager()
                .findFragmentByTag(RouteDestinationsDialog.TAG);
        stops = findList(dialog.getDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void useNavigation(boolean on) {
        // commit writes synchronously, so the preference already holds when the next tap reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_google_navigation", on).commit();
    }

    /** Installs an app that shows the URIs of this scheme. */
    private static void install(String scheme) {
        // The package name is the scheme without dots, so "google.navigation" gives
        // "app.googlenavigation".
        ComponentName app = new ComponentName("app." + scheme.replace(".", ""), "app.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        // Registering both the activity and its filter lets an ACTION_VIEW intent with this scheme
        // resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private void tap(int position) {
        // The position is also passed as the row id; idling then runs any work the click posted.
        stops.performItemClick(row(stops, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private String started() {
        // Each call takes the next started intent off the queue, so a test sees only what its
        // latest tap started, and null when nothing started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void tappedStopIsNavigatedToAndLongTapUnvisits() {
        useNavigation(true);
        install("google.navigation");
        assertEquals(3, stops.getCount());
        // Row 1 is "Baker", and its address row shows "Baker street".
        assertEquals("Baker street", ((TextView) row(stops, 1).findViewById(R.id.textViewAddress)).getText().toString());

        tap(1);
        // With the preference on and a navigation app installed, row 1 starts driving navigation
        // to 53.0,5.0.
        assertEquals("google.navigation:q=53.0,5.0&mode=d", started());
        assertTrue(RouteHolder.getInstance().currentRoute().getDirections().isVisited(1));

        // Calls the long-click listener directly; it clears the visited mark set by the tap.
        stops.getOnItemLongClickListener().onItemLongClick(stops, row(stops, 1), 1, 1);
        assertFalse(RouteHolder.getInstance().currentRoute().getDirections().isVisited(1));
    }

    @Test
    public void withoutANavigationAppTheMapOrAWarningIsShown() {
        useNavigation(true);
        // No app handles either scheme, so nothing starts and the no-mapping-apps warning appears
        // instead.
        tap(0);
        assertNull(started());
        assertEquals(main.getString(R.string.warning_no_mapping_apps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        install("geo");
        // With only a geo app, the stop opens as a geo URI even though the navigation preference
        // is on.
        tap(0);
        assertEquals("geo:52.0,4.0", started());

        install("google.navigation");
        useNavigation(false);
        // Even with both apps installed, turning the preference off selects the geo URI.
        tap(2);
        assertEquals("geo:54.0,6.0", started());
    }
}
