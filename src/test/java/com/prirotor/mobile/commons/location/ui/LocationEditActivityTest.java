/*
 * Drives LocationEditActivity under Robolectric through its "_id" intent extra and checks the
 * results in the location table through LocationData's database. Each test calls open first, which
 * destroys any earlier screen and sets up a fresh one, so field and menu always act on the latest
 * activity. menu rebuilds the options menu, clicks an item by position and then drains the main
 * looper, so saves and finish calls have taken effect before the assertions read them. The
 * location tests feed a fix through the shadow LocationManager and a map result through the shadow
 * activity's result delivery.
 */
package com.prirotor.mobile.commons.location.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.LocationData;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.AddSingleDestinationActivity;
import com.prirotor.mobile.commons.model.PrirotorLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The edit screen as the locations manager opens it: new (_id -1) or stored locations, Save,
 * Cancel, the current position and the map's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEditActivityTest {

    /**
     * JUnit applies a rule only to a public field, so this field must stay public.
     */
    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * The controller is kept so that the next open can pause, stop and destroy the activity it
     * built.
     */
    private ActivityController<LocationEditActivity> controller;
    private LocationEditActivity screen;

    /**
     * setup runs the activity through create, start and resume, and idling afterwards lets work
     * posted during that run finish before any field is read.
     */
    private void open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationEditActivity.class).putExtra("_id", id);
        // The first call finds no controller; every later call takes the previous screen down
        // first, so two edit screens never live at once.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(LocationEditActivity.class, intent).setup();
        screen = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cast assumes the view with this id is an EditText; the two TextView reads below cast on
     * their own.
     */
    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    /** Clicks the action bar item: 0 Save, 1 Cancel. */
    private void menu(int item) {
        // A new RoboMenu is filled through onCreateOptionsMenu on every call, so the positions 0
        // and 1 follow the order in which the activity adds its items.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(item)).click();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns "name/status" for one row, for example "Depot/0"; no move is made on the cursor, so
     * queryById must hand it back already on the row.
     */
    private String name(long id) {
        Cursor row = LocationData.db().queryById("location", id);
        String name = row.getString(row.getColumnIndex("name")) + "/" + row.getInt(row.getColumnIndex("status"));
        row.close();
        return name;
    }

    @Test
    public void newLocationIsRefusedWithoutNameAndInsertedWithOne() {
        open(-1L);
        field(R.id.editLocationAddress).setText("12 Main St");
        // Save with only an address keeps the screen open, sets an error on the name field and
        // stores no row.
        menu(0);
        assertFalse(screen.isFinishing());
        assertEquals("Enter a name for the location.", field(R.id.locationName).getError().toString());
        assertEquals(0, LocationData.count());

        field(R.id.locationName).setText("Depot");
        menu(0);
        assertTrue(screen.isFinishing());
        Cursor saved = LocationData.db().getLocationsCursor(true);
        assertEquals(1, saved.getCount());
        assertEquals("Depot", saved.getString(saved.getColumnIndex("name")));
        assertEquals("12 Main St", saved.getString(saved.getColumnIndex("address")));
        saved.close();
    }

    @Test
    public void storedLocationIsUpdatedOnSaveAndLeftAsItWasOnCancel() {
        // The row is inserted directly, so before any edit its status reads 0, as the first check
        // after Cancel shows.
        PrirotorLocation stored = new PrirotorLocation("Depot", "12 Main St");
        stored.setContactName("Ana Pop");
        long id = LocationData.db().insertRow("location", stored.toContentValues());
        open(id);
        assertEquals("Depot", field(R.id.locationName).getText().toString());
        assertEquals("Ana Pop", field(R.id.editContactName).getText().toString());
        field(R.id.locationName).setText("Bakery");
        // Cancel drops the typed name "Bakery": the stored row still reads "Depot/0".
        menu(1);
        assertTrue(screen.isFinishing());
        assertEquals("Depot/0", name(id));

        open(id);
        field(R.id.locationName).setText("Bakery");
        // Save on a stored row writes the new name and changes status from 0 to 2, while the
        // contact name, untouched on screen, is kept.
        menu(0);
        assertTrue(screen.isFinishing());
        assertEquals("Bakery/2", name(id));
        assertEquals("Ana Pop", LocationData.db().getLocation(id).getContactName());
    }

    @Test
    public void currentLocationWaitsTimesOutAndThenFillsTheAddressOfTheFix() throws Exception {
        open(-1L);
        screen.findViewById(R.id.btnGetCurrentLocation).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment wait = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tagWaitForLocationDialog");
        assertTrue(wait.getDialog().isShowing());
        // Advancing the looper 31 seconds with no fix removes the wait dialog, so its timeout is
        // at most that long.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(wait.isAdded());

        screen.findViewById(R.id.btnGetCurrentLocation).performClick();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5201);
        fix.setLongitude(13.4051);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the location listeners registered with the shadow
        // manager.
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tagWaitForLocationDialog"));
        assertEquals("52.5201", ((TextView) screen.findViewById(R.id.TextViewLatitude)).getText().toString());
        // The address lookup finishes later than the fix, so the check waits through
        // LocationData.await instead of asserting once.
        LocationData.await(() -> field(R.id.editLocationAddress).getText().toString().equals("Unter den Linden 1, 10117 Berlin"));
    }

    @Test
    public void selectOnMapTakesTheMapsLocation() {
        open(-1L);
        screen.findViewById(R.id.btnSelectOnMap).performClick();
        // The intent captured here is passed back to receiveResult below, so its request code
        // matches the one the screen started with.
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddSingleDestinationActivity.class.getName(), map.getComponent().getClassName());
        PrirotorLocation chosen = new PrirotorLocation(new LatLng(48.8584, 2.2945));
        chosen.setAddress("5 Avenue Anatole France, 75007 Paris");
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("EXTRA_LOCATION_DATA", chosen));
        assertEquals("5 Avenue Anatole France, 75007 Paris", field(R.id.editLocationAddress).getText().toString());
        // A map result shows the latitude with seven decimals ("48.8584000"), whereas the fix path
        // above shows "52.5201".
        assertEquals("48.8584000", ((TextView) screen.findViewById(R.id.TextViewLatitude)).getText().toString());
    }
}
