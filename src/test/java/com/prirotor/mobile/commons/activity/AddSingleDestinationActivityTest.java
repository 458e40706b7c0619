/*
 * Exercises the single-location map screen with the helpers from AddDestinationActivityTest. A
 * location goes in under EXTRA_LOCATION_DATA. The saved helper presses save, checks the toast and
 * the RESULT_OK code, and returns the location carried back in the result intent. The tests cover
 * search, moving by long press and drag, deleting the marker, cancelling, and searching near the
 * device's position.
 */
package com.prirotor.mobile.commons.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.views.dialog.SelectionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.prirotor.mobile.commons.activity.AddDestinationActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting one location on the map, as the location editor starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSingleDestinationActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * Rebuilt in setUp for each test, with an address set so the returned location can be
     * compared.
     */
    private PrirotorLocation location;

    @Before
    public void setUp() {
        location = new PrirotorLocation(STEPHANSDOM);
        location.setAddress("Stephansplatz 3, 1010 Wien, Austria");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    private AddSingleDestinationActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSingleDestinationActivity.class);
        // The location travels as a parcelable extra, and the screen opens centred on it at zoom
        // 14.
        return launch(AddSingleDestinationActivity.class, intent.putExtra("EXTRA_LOCATION_DATA", location)).get();
    }

    private static PrirotorLocation saved(AddSingleDestinationActivity screen, String toast) {
        screen.findViewById(R.id.btnSaveCoordinates).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra("EXTRA_LOCATION_DATA");
    }

    @Test
    public void movedLocationIsReturnedOnSave() throws Exception {
        final AddSingleDestinationActivity screen = start();
        assertAt(STEPHANSDOM, map(screen).getCameraPosition().target);
        assertEquals(14f, map(screen).getCameraPosition().zoom, 0);

        SearchView search = search(screen, "naschm", "Naschmarkt, Linke Wienzeile 30, 1060 Wien, Austria");
        chooseSuggestion(search, 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return map(screen).getCameraPosition().target.latitude == 48.19867;
            }
        });

        // A long press is expected to centre the camera on the pressed coordinate and toast the
        // address found there.
        LatLng pressed = map(screen).getProjection().fromScreenLocation(at(screen, OPERA));
        touch(screen, at(screen, OPERA), at(screen, OPERA), true);
        awaitToast("Opernring 2, 1010 Wien, Austria");
        assertAt(pressed, map(screen).getCameraPosition().target);
        Point dropped = new Point(at(screen, OPERA).x + 40, at(screen, OPERA).y);
        LatLng droppedAt = map(screen).getProjection().fromScreenLocation(dropped);
        // The dragged marker is returned at the drop point but keeps the address from the long
        // press.
        touch(screen, at(screen, OPERA), dropped, true);

        PrirotorLocation result = saved(screen, "Position modified");
        assertAt(droppedAt, result.getCoordinates());
        assertEquals("Opernring 2, 1010 Wien, Austria", result.getAddress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenStartedWithoutALocationTakesTheOneSearchedFor() throws Exception {
        final AddSingleDestinationActivity screen = launch(AddSingleDestinationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddSingleDestinationActivity.class)).get();
        // Saving with no location asks first. A negative answer keeps the screen open.
        screen.findViewById(R.id.btnSaveCoordinates).performClick();
        answer(screen, "saveWithNoLocationTag", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        chooseSuggestion(search(screen, "naschm", "Naschmarkt, Linke Wienzeile 30, 1060 Wien, Austria"), 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return map(screen).getCameraPosition().target.latitude == 48.19867;
            }
        });
        assertEquals(48.19867, saved(screen, "Position modified").getCoordinates().latitude, 0);
    }

    @Test
    public void leavingWithAndWithoutChanges() throws Exception {
        AddSingleDestinationActivity screen = start();
        // A long press that finds nothing leaves the location untouched. Save then reports
        // "Position not modified!" and still returns RESULT_OK with the original coordinates.
        touch(screen, new Point(5, 5), new Point(5, 5), true);
        awaitToast("No results");
        assertAt(STEPHANSDOM, saved(screen, "Position not modified!").getCoordinates());

        ((PrirotorApplication) screen.getApplication()).setLocation(location);
        // Started without the extra, so the location comes from the application. Back cancels with
        // RESULT_CANCELED even after a long press, and the secondary location keeps the original
        // coordinates.
        screen = launch(AddSingleDestinationActivity.class, new Intent(screen, AddSingleDestinationActivity.class)).get();
        touch(screen, at(screen, OPERA), at(screen, OPERA), true);
        awaitToast("Opernring 2, 1010 Wien, Austria");
        screen.onBackPressed();
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertAt(STEPHANSDOM, ((PrirotorApplication) screen.getApplication()).getSecondaryLocation().getCoordinates());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchLooksAroundTheDevicesPosition() throws Exception {
        // The permission is granted before start, because the screen is created inside start. With
        // a simulated GPS fix near Graz, the search is expected to list the Graz station first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddSingleDestinationActivity screen = start();
        Location graz = new Location(LocationManager.GPS_PROVIDER);
        graz.setLatitude(47.07);
        graz.setLongitude(15.42);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(graz);
        ShadowLooper.idleMainLooper();
        search(screen, "hauptbahnhof", "Hauptbahnhof Graz, Europaplatz 4, 8020 Graz, Austria");
    }

    @Test
    public void deletedLocationAsksBeforeSaving() throws Exception {
        AddSingleDestinationActivity screen = start();
        Point marker = at(screen, STEPHANSDOM);
        touch(screen, marker, marker, false);
        clickItem(screen, SelectionDialog.TAG, 0);
        screen.findViewById(R.id.btnSaveCoordinates).performClick();
        answer(screen, "saveWithNoLocationTag", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        // Tap and first item again; this time a positive answer saves without a location, which
        // toasts "Canceled" and finishes.
        touch(screen, marker, marker, false);
        clickItem(screen, SelectionDialog.TAG, 0);
        screen.findViewById(R.id.btnSaveCoordinates).performClick();
        answer(screen, "saveWithNoLocationTag", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
