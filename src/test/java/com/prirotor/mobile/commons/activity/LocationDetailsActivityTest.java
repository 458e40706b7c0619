/*
 * Drives LocationDetailsActivity under Robolectric with the StandInServer rule active. Each test
 * rebuilds the screen for a location id, types into its fields and presses its menu, buttons and
 * dialogs. Results are read back from LocationData's rows, the views' text and dialog fragments
 * found by tag. open must run before view, dialog or stored in a test, because those helpers read
 * the screen field that open sets. dialog idles the main looper first, so a fragment shown just
 * before has been committed when it looks up a tag.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.views.dialog.MessageDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older details screen as the map's info window opens it: save, the question on Back, the
 * current position with its addresses and a retry on timeout, and the map's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * Both fields are replaced by every open call. A test that recreates the screen must read
     * screen from the controller again.
     */
    private ActivityController<LocationDetailsActivity> controller;
    private LocationDetailsActivity screen;

    /**
     * Builds the screen from an intent whose _id extra names the row. The tests pass -1 for a
     * location not yet stored, and Save then inserts one. A screen left by an earlier call is
     * paused, stopped and destroyed first, so the old instance finishes its teardown before the
     * next one is created.
     */
    private void open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailsActivity.class).putExtra("_id", id);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup();
        screen = controller.get();
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Idling the looper lets a show() issued just before take effect, since fragment transactions
     * are committed on that looper. The cast is unchecked, and the result is null when no fragment
     * has the tag; several assertions rely on that null.
     */
    private <T extends DialogFragment> T dialog(String tag) {
        ShadowLooper.idleMainLooper();
        return (T) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Joins the row's name and address with a slash, so one string comparison checks both columns.
     * The cursor is closed before the text is returned.
     */
    private String stored(long id) {
        Cursor row = LocationData.db().queryById("location", id);
        String text = row.getString(row.getColumnIndex("name")) + "/" + row.getString(row.getColumnIndex("address"));
        row.close();
        return text;
    }

    @Test
    public void newLocationIsInsertedOnSave() {
        open(-1L);
        view(R.id.locationName).setText("Depot");
        view(R.id.editLocationAddress).setText("12 Main St");
        // Menu item 0 is the save action. For a new entry it finishes the screen and leaves
        // exactly one row in the location table.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(screen.isFinishing());
        Cursor all = LocationData.db().queryWhere("location", null);
        assertEquals(1, all.getCount());
        assertEquals("Depot/12 Main St", stored(all.getLong(0)));
        all.close();
    }

    @Test
    public void backAsksOnlyAfterChangesAndYesUpdatesTheStoredLocation() {
        long id = LocationData.store("Depot", "12 Main St", 0);
        open(id);
        assertEquals("Depot", view(R.id.locationName).getText().toString());
        // With nothing edited, Back finishes the screen as soon as the looper runs, without asking
        // anything.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        open(id);
        // Once the name has changed, Back keeps the screen open and shows the SimpleDialogFragment
        // question instead.
        view(R.id.locationName).setText("Bakery");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        DialogFragment question = dialog("SimpleDialogFragment");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes saves and closes. The name now reads Bakery with the address unchanged, and the
        // count stays at one, so the stored row was updated rather than a second one added.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals("Bakery/12 Main St", stored(id));
        assertEquals(1, LocationData.count());
    }

    @Test
    public void currentLocationOffersItsAddressesAndRetriesAfterATimeout() throws Exception {
        open(-1L);
        // The button shows the waiting dialog. Advancing the clock 31 seconds with no fix
        // dismisses it and brings up the gettingCoordinatesNoResultTag dialog.
        screen.findViewById(R.id.btnGetCurrentLocation).performClick();
        assertTrue(dialog("waitForLocationTag").getDialog().isShowing());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(dialog("waitForLocationTag"));
        DialogFragment retry = dialog("gettingCoordinatesNoResultTag");
        ((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the no-result dialog starts the wait again, so the waiting dialog
        // shows once more.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog("waitForLocationTag").getDialog().isShowing());

        // The name is typed before the fix arrives, to check that the fix does not overwrite it.
        view(R.id.locationName).setText("Depot");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5195);
        fix.setLongitude(13.4075);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix closes the wait and fills the latitude with seven decimals, so 52.5195
        // shows as 52.5195000.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertNull(dialog("waitForLocationTag"));
        assertEquals("52.5195000", view(R.id.TextViewLatitude).getText().toString());
        assertEquals("Depot", view(R.id.locationName).getText().toString());
        // The address choice appears after the fix without any further call from the test, so it
        // is polled for. It offers three entries, and tapping the second copies that entry's text
        // into the address field.
        LocationData.await(() -> dialog("choiceDialog") != null);
        AlertDialog choice = (AlertDialog) dialog("choiceDialog").getDialog();
        assertEquals(3, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals(choice.getListView().getAdapter().getItem(1), view(R.id.editLocationAddress).getText().toString());
        assertNull(dialog("gettingCoordinatesNoResultTag"));
        // Another 31 seconds bring no no-result dialog, which shows the fix also ended the pending
        // timeout.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(dialog("gettingCoordinatesNoResultTag"));
    }

    @Test
    public void backOnTheWaitForThePositionStopsListening() {
        open(-1L);
        // The latitude text before any fix is kept, to show later that a fix no longer reaches the
        // screen.
        String notSet = view(R.id.TextViewLatitude).getText().toString();
        screen.findViewById(R.id.btnGetCurrentLocation).performClick();
        // Back on the waiting dialog dismisses it. A fix simulated afterwards leaves the latitude
        // unchanged, so listening stopped together with the dialog.
        dialog("waitForLocationTag").getDialog().onBackPressed();
        assertNull(dialog("waitForLocationTag"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(notSet, view(R.id.TextViewLatitude).getText().toString());
    }

    @Test
    public void aMessageOutlastsTurningTheDevice() {
        open(-1L);
        // The message is shown directly, then the controller recreates the screen. recreate yields
        // a new activity instance, so screen is fetched again, and the dialog looked up on it
        // still carries its title.
        MessageDialogFragment.newInstance(R.string.dialog_save_title, R.string.dialog_save_when_no_location_message, null)
                .show(screen.getSupportFragmentManager(), "saveNoLocationTag");
        controller.recreate();
        screen = controller.get();
        AlertDialog message = (AlertDialog) dialog("saveNoLocationTag").getDialog();
        assertEquals(screen.getString(R.string.dialog_save_title), shadowOf(message).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void selectOnMapHandsTheLocationOverAndTakesTheChosenOne() {
        // Under the ar-rEG qualifier the latitude still reads 48.8584000, with Western digits and
        // a dot.
        open(-1L);
        view(R.id.locationName).setText("Depot");
        screen.findViewById(R.id.btnSelectOnMap).performClick();
        // Select on map starts AddSingleDestinationActivity for a result. The name typed so far
        // reaches it through the application's current location alias, not through the intent.
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddSingleDestinationActivity.class.getName(), map.getComponent().getClassName());
        PrirotorApplication app = (PrirotorApplication) screen.getApplication();
        assertEquals("Depot", app.getLocation().getAlias());
        PrirotorLocation chosen = new PrirotorLocation(new LatLng(48.8584, 2.2945));
        chosen.setAddress("5 Avenue Anatole France, 75007 Paris");
        // The result intent is empty, yet address and latitude appear, so the chosen place is read
        // from the application's secondary location.
        app.setSecondaryLocation(chosen);
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent());
        assertEquals("5 Avenue Anatole France, 75007 Paris", view(R.id.editLocationAddress).getText().toString());
        assertEquals("48.8584000", view(R.id.TextViewLatitude).getText().toString());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoredLocationKeepsItsSyncIdentityThroughTheMap() {
        long id = LocationData.store("Depot", "12 Main St", 2);
        // The row's uuid is read before the map round trip and must be the same after Save.
        String uuid = LocationData.db().getLocation(id).getUuid();
        open(id);
        screen.findViewById(R.id.btnSelectOnMap).performClick();
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Here the chooser screen actually runs. Whatever result code and intent it holds after
        // its save button is pressed are handed back unchanged, before the details screen saves.
        ActivityController<AddSingleDestinationActivity> chooser = Robolectric.buildActivity(AddSingleDestinationActivity.class, map).setup();
        chooser.get().findViewById(R.id.btnSaveCoordinates).performClick();
        shadowOf(screen).receiveResult(map, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
        chooser.close();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(uuid, LocationData.db().getLocation(id).getUuid());
    }
}
