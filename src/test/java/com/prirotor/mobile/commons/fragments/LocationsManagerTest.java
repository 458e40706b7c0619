/*
 * Opens LocationsManager from the main screen over three stored locations and checks its two
 * tabbed lists. The covered paths are tab and pager sync, the header buttons that start other
 * screens, search filtering, the row popup menu (edit, or delete after confirmation) and adding
 * stops by ticking rows. menuItem and answer drive the popup and the confirm dialog;
 * LocationData.await covers filtering and deletes that finish off the main thread.
 */
package com.prirotor.mobile.commons.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.location.ui.LocationEditActivity;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.views.dialog.ConfirmDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.prirotor.mobile.commons.MainActivityTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The locations manager opened from the main screen over two recent locations and a saved one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsManagerTest {

    private LocationsManager screen;

    @Before
    public void openFromMainScreen() throws Exception {
        // The two locations stored with 0 fill the recent list and the one with 2 the saved list,
        // as the first test's counts show.
        LocationData.store("Depot", "12 Main St", 0);
        LocationData.store("Bakery", "7 High St", 0);
        LocationData.store("Home", "1 Elm Rd", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent that the main screen's entry at index 1 would start opens this screen.
        screen = Robolectric.buildActivity(LocationsManager.class, tapEntry(main, 1)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ListView list(String tag) {
        // Each list lives in a ListFragment found by its tag.
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tabsAndPagesMoveTogetherAndTheButtonsOpenTheirScreens() {
        assertEquals(2, list("recentTag").getAdapter().getCount());
        assertEquals(1, list("savedTag").getAdapter().getCount());
        ActionBar bar = screen.getSupportActionBar();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());

        bar.getCustomView().findViewById(R.id.btnAddLocation).performClick();
        Intent add = next();
        assertEquals(LocationEditActivity.class.getName(), add.getComponent().getClassName());
        // An id of -1 asks the edit screen for a new location; the default 0 would not match.
        assertEquals(-1L, add.getLongExtra("_id", 0));
        bar.getCustomView().findViewById(R.id.btnRoutes).performClick();
        assertEquals(RouteActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchBoxFiltersTheListTheMenuEditsTheRowShownAndALaterDeleteShows() throws Exception {
        final ListView recent = list("recentTag");
        EditText search = (EditText) ((ViewGroup) recent.getParent().getParent()).findViewById(R.id.editText1);
        PrirotorLocation second = (PrirotorLocation) recent.getAdapter().getItem(1);
        // Searching by the first three letters of the second row's alias, in lower case, leaves
        // only that row, so menu row 0 must edit that location.
        search.setText(second.getAlias().substring(0, 3).toLowerCase());
        LocationData.await(() -> recent.getAdapter().getCount() == 1);
        menuItem(recent, 0, 1).performClick();
        assertEquals(second.getDatabaseID(), next().getLongExtra("_id", 0));
        search.setText("zzz");
        LocationData.await(() -> recent.getAdapter().getCount() == 0);
        search.setText("");
        LocationData.await(() -> recent.getAdapter().getCount() == 2);
        menuItem(recent, 0, 2).performClick();
        // The delete only takes effect after confirmation, and the list then shrinks once the
        // refresh runs.
        answer(DialogInterface.BUTTON_POSITIVE);
        LocationData.await(() -> recent.getAdapter().getCount() == 1);
    }

    @Test
    public void tickingRowsAddsStopsAndWarnsPastTheStandardLimit() {
        // Fourteen stops are placed on the route directly, just under the limit.
        for (int i = 0; i < 14; i++) {
            PrirotorLocation stop = new PrirotorLocation("", "stop " + i);
            stop.setDatabaseID(100 + i);
            RouteHolder.getInstance().addStop(stop);
        }
        ListView recent = list("recentTag");
        // The fifteenth stop is allowed without a warning; the sixteenth is still added, but a
        // warning dialog follows.
        recent.getChildAt(0).findViewById(R.id.checkView).performClick();
        assertEquals(15, RouteHolder.getInstance().getDestinations().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        recent.getChildAt(1).findViewById(R.id.checkView).performClick();
        assertEquals(16, RouteHolder.getInstance().getDestinations().size());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A route can have at most 15 destinations.", shadowOf(warning).getMessage().toString());
    }

    @Test
    public void rowMenuEditsAndDeletesAfterConfirmation() throws Exception {
        final ListView recent = list("recentTag");
        long first = ((PrirotorLocation) recent.getAdapter().getItem(0)).getDatabaseID();
        // The location is also a stop on the route, so deleting it must remove that stop as well.
        RouteHolder.getInstance().addStop(LocationData.db().getLocation(first));

        menuItem(recent, 0, 1).performClick();
        Intent edit = next();
        assertEquals(LocationEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first, edit.getLongExtra("_id", 0));

        menuItem(recent, 0, 2).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the confirmation keeps both rows.
        assertEquals(2, recent.getAdapter().getCount());

        menuItem(recent, 0, 2).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        LocationData.await(() -> recent.getAdapter().getCount() == 1);
        assertEquals(1, list("savedTag").getAdapter().getCount());
        assertTrue(RouteHolder.getInstance().getDestinations().isEmpty());
        Cursor row = LocationData.db().queryById("location", first);
        // The row stays in the table: bit 0 of status is set and l_deleted is above zero.
        assertEquals(1, row.getInt(row.getColumnIndex("status")) & 1);
        assertTrue(row.getLong(row.getColumnIndex("l_deleted")) > 0);
        row.close();
    }

    private android.view.View menuItem(ListView list, int row, int item) {
        // These lists have no header, so the row index serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Menu entries are the children of R.id.tracks; index 1 is edit and index 2 is delete, as
        // the tests use them.
        return ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(item);
    }

    private void answer(int button) {
        // Ensures the confirm fragment has been committed before it is looked up by its tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
