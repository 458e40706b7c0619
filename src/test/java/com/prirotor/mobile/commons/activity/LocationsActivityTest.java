/*
 * Seeds three locations through LocationData and builds LocationsActivity from the Intent that
 * MainActivityTest.tapEntry yields for entry 3 of a fresh MainActivity. The tests then work the
 * list: the search field and the favourites box narrow the rows, and a row tap leads through
 * GenericSherlockDialog to editing or deleting. Where the list changes after input, row counts are
 * polled through LocationData.await rather than read once.
 */
package com.prirotor.mobile.commons.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.views.dialog.GenericSherlockDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static com.prirotor.mobile.commons.MainActivityTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older locations list opened from the main screen over two recent locations and a saved one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {

    private LocationsActivity screen;
    private ListView list;

    @Before
    public void openFromMainScreen() throws Exception {
        // Only the third location is stored with 2. It is the one the favourites box later shows
        // alone, while the unfiltered list shows two rows.
        LocationData.store("Depot", "12 Main St", 0);
        LocationData.store("Bakery", "7 High St", 0);
        LocationData.store("Home", "1 Elm Rd", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = Robolectric.buildActivity(LocationsActivity.class, tapEntry(main, 3)).setup().get();
        // Pending looper work runs before the list is read, so its adapter is filled.
        ShadowLooper.idleMainLooper();
        list = (ListView) screen.findViewById(android.R.id.list);
    }

    @Test
    public void filterAndFavouritesBoxChooseTheRows() throws Exception {
        // The search ignores case: dep keeps only Depot and zzz leaves no row. Clearing the text
        // restores both rows before the favourites check.
        assertEquals(2, list.getAdapter().getCount());
        EditText search = (EditText) screen.findViewById(R.id.editText1);
        search.setText("dep");
        LocationData.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Depot", ((PrirotorLocation) list.getAdapter().getItem(0)).getAlias());
        search.setText("zzz");
        LocationData.await(() -> list.getAdapter().getCount() == 0);
        search.setText("");

        CheckBox favourites = (CheckBox) screen.findViewById(R.id.favoritesView);
        // Ticking the box shows only Home, and unticking it returns the two rows.
        favourites.performClick();
        LocationData.await(() -> list.getAdapter().getCount() == 1
                && "Home".equals(((PrirotorLocation) list.getAdapter().getItem(0)).getAlias()));
        favourites.performClick();
        LocationData.await(() -> list.getAdapter().getCount() == 2);
    }

    /** Taps the row, picks the option in the dialog and hands its result back. */
    private long choose(int row, int option) {
        // The id is read before the tap so the caller can compare it with what was edited or
        // deleted.
        long id = ((PrirotorLocation) list.getAdapter().getItem(row)).getDatabaseID();
        list.performItemClick(list.getChildAt(row), row, row);
        // The tap must start GenericSherlockDialog with request code 0. That dialog is built as
        // its own activity and an option is clicked. It must finish before its result code and
        // intent are fed back to the list screen.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0, asked.requestCode);
        GenericSherlockDialog dialog = Robolectric.buildActivity(GenericSherlockDialog.class, asked.intent).setup().get();
        ListView options = (ListView) dialog.findViewById(R.id.overlayOptions);
        options.performItemClick(null, option, option);
        assertTrue(dialog.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return id;
    }

    @Test
    public void rowTapAsksWhatToDoThenEditsOrDeletes() throws Exception {
        // Option 0 opens LocationDetailsActivity with the row's id in the _id extra. Editing
        // leaves row 0 in place, so option 1 next deletes that same row.
        long edited = choose(0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(edited, details.getLongExtra("_id", 0));

        // The row is first put on the current route so the delete can be seen removing it there
        // too. Afterwards the list shows one row, two of the three stored locations remain, and
        // the route has no destinations.
        RouteHolder.getInstance().addStop(LocationData.db().getLocation(edited));
        long deleted = choose(0, 1);
        assertEquals(edited, deleted);
        LocationData.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(2, LocationData.count());
        assertTrue(RouteHolder.getInstance().getDestinations().isEmpty());
    }
}
