/*
 * Drives the destination map screen through Robolectric and supplies the static helpers that
 * AddSingleDestinationActivityTest imports. Screens are started with launch, which records each
 * controller in the static OPEN list, and tearDown closes them all through closeScreens. Other
 * helpers turn coordinates into screen points through the map's projection, send timed touch
 * sequences to the map fragment's view, type into the search bar and poll with await until
 * asynchronous results arrive. setUp stores a last camera position in the default preferences, so
 * each screen opens there at zoom 14.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.dialog.SelectionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.prirotor.mobile.commons.MainActivityTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding destinations on the map: search, long press, markers, the tip and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDestinationActivityTest {

    /**
     * The tests expect markers and search results at these points. assertAt allows 1e-5 degrees of
     * difference, which is about a metre of latitude.
     */
    static final LatLng STEPHANSDOM = new LatLng(48.20849, 16.373), OPERA = new LatLng(48.20303, 16.3692);

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() {
        // commit writes synchronously, so the keys are in place before any screen reads them.
        // searchAddsTheChosenPlace checks that the camera opens at 48.205, 16.37 with zoom 14 from
        // these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("lastLat", 48.205f).putFloat("lastLon", 16.37f).putFloat("lastZoom", 14f).commit();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The list is static because the static launch helper is shared with other test classes. It is
     * cleared after closing, so the next test starts with an empty list.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

    /** Starts the screen; closeScreens takes it off the app's one bus again. */
    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    static void closeScreens() {
        for (ActivityController<?> controller : OPEN) {
            controller.close();
        }
        OPEN.clear();
    }

    static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    static GoogleMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Checks the condition every 20 ms for up to 10 seconds and runs the queued main-looper tasks
     * before each check, so that callbacks posted by background work get delivered. The condition
     * is always evaluated at least once, after one idle pass, and the assertTrue fails the test
     * once the deadline has passed.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by a different one
                // does not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static Point at(FragmentActivity activity, LatLng point) {
        // The projection maps a coordinate to a pixel in the map view under the current camera, so
        // a touch at that point lands where the place is drawn.
        return map(activity).getProjection().toScreenLocation(point);
    }

    /** Touches the map's view at down: a tap, or held past the long-press timeout; it comes up at up. */
    static void touch(FragmentActivity activity, Point down, Point up, boolean hold) {
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Event times are in ms from a downTime of 0. With a 500 ms timeout and hold set, the MOVE
        // is stamped 600 and the UP 650, so the press lasts past the long-press timeout. Without
        // hold they are stamped 50 and 100, which is a tap.
        long held = hold ? ViewConfiguration.getLongPressTimeout() + 100 : 50;
        // The MOVE stays at the down point, so any displacement shows only in the UP. A held touch
        // with a different up point is how the tests drag a marker.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down.x, down.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, held, MotionEvent.ACTION_MOVE, down.x, down.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, held + 50, MotionEvent.ACTION_UP, up.x, up.y, 0));
        // Runs the handlers posted by the gesture before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the search bar and waits for the first suggestion listed. */
    static SearchView search(FragmentActivity activity, String text, final String first) throws Exception {
        activity.findViewById(R.id.advertiseTextView).performClick();
        final SearchView search = (SearchView) activity.findViewById(R.id.searchBar);
        // Passing false only changes the query text, which starts the suggestion lookup without
        // submitting. The text-search test passes true to submit.
        search.setQuery(text, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                Cursor listed = search.getSuggestionsAdapter().getCursor();
                // The cursor is null until the first results arrive. Column 2 holds the one-line
                // text the tests compare against, for example "Stephansdom, Stephansplatz 3, 1010
                // Wien, Austria".
                return listed != null && listed.moveToFirst() && first.equals(listed.getString(2));
            }
        });
        return search;
    }

    static void chooseSuggestion(SearchView search, int position) {
        AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        // Calls the dropdown's item listener directly instead of opening the popup. The parent and
        // the view are null, and the id equals the position.
        text.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first so that a pending fragment transaction showing the dialog is committed
        // before the lookup. The result is null when no fragment has that tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void clickItem(FragmentActivity activity, String tag, int position) {
        ListView list = ((AlertDialog) dialog(activity, tag).getDialog()).getListView();
        // An AlertDialog's own list is used when it has one. Otherwise the overlayOptions list
        // inside the dialog's content is used.
        list = list != null ? list : (ListView) dialog(activity, tag).getDialog().findViewById(R.id.overlayOptions);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * button is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. The
     * idle after the click lets dismiss and follow-up callbacks run.
     */
    static void answer(FragmentActivity activity, String tag, int button) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ActivityController<AddDestinationActivity> fromMainScreen() {
        // Reaches the screen as a user does: it starts MainActivity, taps its entry 2, and
        // launches the intent that tap returns.
        return launch(AddDestinationActivity.class, tapEntry(launch(MainActivity.class, null).get(), 2));
    }

    @Test
    public void searchAddsTheChosenPlace() throws Exception {
        ActivityController<AddDestinationActivity> controller = fromMainScreen();
        final AddDestinationActivity screen = controller.get();
        GoogleMap map = map(screen);
        assertAt(new LatLng(48.205, 16.37), map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0);

        SearchView search = search(screen, "stephans", "Stephansdom, Stephansplatz 3, 1010 Wien, Austria");
        Cursor listed = search.getSuggestionsAdapter().getCursor();
        assertEquals(0, listed.getInt(6));
        View row = search.getSuggestionsAdapter().getView(0, null, search);
        assertEquals("Stephansdom", ((TextView) row.findViewById(R.id.suggestionTextViewTitle)).getText().toString());
        assertEquals("Stephansplatz 3, 1010 Wien, Austria", ((TextView) row.findViewById(R.id.suggestionTextViewDetails)).getText().toString());
        chooseSuggestion(search, 0);
        // The camera moves to the chosen place asynchronously after the choice, so the test waits
        // for the exact latitude.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return map(screen).getCameraPosition().target.latitude == STEPHANSDOM.latitude;
            }
        });
        // Choosing the suggestion must store the place in the location table under its full
        // address, and record it in the search history for the typed query, with the latitude as
        // text in column 4.
        Cursor saved = ApplicationDatabase.getInstance(screen).getReadableDatabase().rawQuery(
                "select _id, address from location where address = ?", new String[] { listed.getString(2) });
        assertTrue(saved.moveToFirst());
        long id = saved.getLong(0);
        saved.close();
        Cursor history = ApplicationDatabase.getInstance(screen).searchHistorySuggestions("stephans", 5);
        assertTrue(history.moveToFirst());
        assertEquals("48.20849", history.getString(4));
        history.close();

        // Each zoom button changes the zoom by one level: 14 up to 15, then two steps down to 13.
        screen.findViewById(R.id.zoomPlus).performClick();
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        screen.findViewById(R.id.zoomMinus).performClick();
        screen.findViewById(R.id.zoomMinus).performClick();
        assertEquals(13f, map.getCameraPosition().zoom, 0);

        // The info window is expected 56 pixels above the marker's screen point. Tapping the
        // marker shows it, and tapping the window starts LocationDetailsActivity with the saved
        // row's _id.
        Point marker = at(screen, STEPHANSDOM), infoWindow = new Point(marker.x, marker.y - 56);
        touch(screen, marker, marker, false);
        touch(screen, infoWindow, infoWindow, false);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getLongExtra("_id", 0));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back only marks the screen finishing. The lastLat and lastZoom checks come after pause,
        // which is when the camera is expected in the preferences.
        controller.pause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(STEPHANSDOM.latitude, prefs.getFloat("lastLat", 0), 1e-5);
        assertEquals(13f, prefs.getFloat("lastZoom", 0), 0);
    }

    @Test
    public void longPressOffersTheAddressesThere() throws Exception {
        final AddDestinationActivity screen = fromMainScreen().get();
        // A long press near the corner finds no address, so only a "No results" toast appears and
        // no choice dialog is shown.
        touch(screen, new Point(5, 5), new Point(5, 5), true);
        awaitToast("No results");
        assertNull(dialog(screen, "choiceDialog"));

        touch(screen, at(screen, OPERA), at(screen, OPERA), true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(screen, "choiceDialog") != null;
            }
        });
        // The choice dialog lists the addresses found at the pressed point, here exactly one.
        // Picking it stores that address in the location table.
        ListView addresses = ((AlertDialog) dialog(screen, "choiceDialog").getDialog()).getListView();
        assertEquals(1, addresses.getCount());
        assertEquals("Opernring 2, 1010 Wien, Austria", addresses.getItemAtPosition(0));
        clickItem(screen, "choiceDialog", 0);
        Cursor saved = ApplicationDatabase.getInstance(screen).getReadableDatabase().rawQuery(
                "select latitude from location where address = ?", new String[] { "Opernring 2, 1010 Wien, Austria" });
        assertTrue(saved.moveToFirst());
        saved.close();
    }

    @Test
    public void searchWithoutSuggestionsTriesTheTextSearch() throws Exception {
        AddDestinationActivity screen = fromMainScreen().get();
        SearchView search = search(screen, "graz", "Hauptbahnhof Graz, Europaplatz 4, 8020 Graz, Austria");
        // "graz" gives no suggestions at first, so the screen falls back to the advanced search,
        // whose result fills the list. showedToast looks at every toast shown, not only the
        // latest.
        assertTrue(ShadowToast.showedToast("No results for graz\nStarting advanced search...please wait"));
        Cursor listed = search.getSuggestionsAdapter().getCursor();

        search.setQuery("atlantis", false);
        awaitToast("Advanced search returned no results for atlantis");
        // A query whose advanced search also finds nothing closes the previous suggestions cursor.
        assertTrue(listed.isClosed());

        // with the search service out of reach, a submitted query ends without results
        System.setProperty("prirotor.google.host", "http://127.0.0.1:1");
        // true submits the query, which triggers the text search directly.
        search.setQuery("wien", true);
        awaitToast("Advanced search returned no results for ");
    }

    @Test
    public void singleDestinationIsDraggedDeletedAndSaved() throws Exception {
        PrirotorApplication application = (PrirotorApplication) RuntimeEnvironment.getApplication();
        PrirotorLocation start = new PrirotorLocation(STEPHANSDOM);
        application.setLocation(start);
        // With the addSingleDestination extra, the screen starts from the application's current
        // location and saves to its secondary location.
        Intent intent = new Intent(application, AddDestinationActivity.class).putExtra("addSingleDestination", true);
        AddDestinationActivity screen = launch(AddDestinationActivity.class, intent).get();
        ShadowLooper.idleMainLooper();
        // The tip shows on the first launch. Ticking the checkbox and tapping the tip stores
        // crouton_key_2, so on the next launch croutonText is absent.
        assertEquals("Tip: Long-click on marker to drag\nthe location", ((TextView) screen.findViewById(R.id.croutonText)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.croutonShowAgain)).setChecked(true);
        screen.findViewById(R.id.croutonLayout).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("crouton_key_2", false));

        // The drop point is 40 pixels to the right of the marker. droppedAt is the coordinate
        // under that pixel before the drag, and the saved location must match it.
        Point dropped = new Point(at(screen, STEPHANSDOM).x + 40, at(screen, STEPHANSDOM).y);
        LatLng droppedAt = map(screen).getProjection().fromScreenLocation(dropped);
        touch(screen, at(screen, STEPHANSDOM), dropped, true);
        screen.onBackPressed();
        // Answering negative to the leave dialog keeps the screen open. Save then finishes it
        // without asking.
        answer(screen, "goBackTag", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.saveCoordinates).performClick();
        assertTrue(screen.isFinishing());
        assertAt(droppedAt, application.getSecondaryLocation().getCoordinates());

        screen = launch(AddDestinationActivity.class, intent).get();
        ShadowLooper.idleMainLooper();
        assertNull(screen.findViewById(R.id.croutonText));
        // Tapping the marker opens the SelectionDialog. After its first item, saving asks
        // saveWithNoLocationTag, and confirming leaves the very same start object as the secondary
        // location.
        touch(screen, at(screen, STEPHANSDOM), at(screen, STEPHANSDOM), false);
        clickItem(screen, SelectionDialog.TAG, 0);
        screen.findViewById(R.id.saveCoordinates).performClick();
        answer(screen, "saveWithNoLocationTag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertSame(start, application.getSecondaryLocation());

        // started with no location at all, it starts empty and asks on save
        application.setLocation(null);
        screen = launch(AddDestinationActivity.class, intent).get();
        screen.findViewById(R.id.saveCoordinates).performClick();
        assertFalse(screen.isFinishing());
        assertNotNull(dialog(screen, "saveWithNoLocationTag"));
    }
}
