/*
 * Checks three model paths: CustomerFactory turning every row of a location cursor into a
 * CustomerInterface in row order, PrirotorLocation keeping its first delivery interval through
 * toContentValues, insertRow and fromCursor, and MyLocationHolder holding a Runnable until the map
 * reports a first fix. The map test installs its own LocationSource that keeps the listener the
 * map activates, so the test can push fixes by hand. MyLocationHolder is a singleton, so its map,
 * geocoder and fix state are shared with any other code that uses it.
 */
package com.prirotor.mobile.commons.model;

import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.prirotor.mobile.commons.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Locations read from a cursor, and the map's location: none before its first fix, and a task held
 * until that fix.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCallsTest {

    @Test
    public void everyRowOfTheCursorBecomesALocation() {
        LocationData.store("Depot", "Strada Lunga 1", 2);
        LocationData.store("Bakery", "Piata Mare 4", 2);
        LocationData.store("Garage", "Calea Noua 9", 2);
        // A null selection selects every row, and the expected list below is in insertion order.
        Cursor cursor = LocationData.db().queryWhere("location", null);

        List<String> aliases = new ArrayList<String>();
        for (CustomerInterface location : CustomerFactory.getLocationsfromCursor(cursor)) {
            aliases.add(location.getAlias() + "/" + location.getAddress());
        }
        cursor.close();
        assertEquals("[Depot/Strada Lunga 1, Bakery/Piata Mare 4, Garage/Calea Noua 9]", aliases.toString());
    }

    @Test
    public void aStoredLocationKeepsItsOnlyDeliveryInterval() {
        PrirotorLocation depot = new PrirotorLocation("Depot", "Strada Lunga 1");
        depot.setFirstDeliveryIntervalStart("08:00");
        depot.setFirstDeliveryIntervalStop("12:00");
        // The id returned by insertRow goes straight into queryById, and fromCursor reads the row
        // without a move on the cursor.
        Cursor cursor = LocationData.db().queryById("location", LocationData.db().insertRow("location", depot.toContentValues()));

        PrirotorLocation stored = PrirotorLocation.fromCursor(cursor);
        cursor.close();
        assertEquals("08:00-12:00", stored.getFirstDeliveryIntervalStart() + "-" + stored.getFirstDeliveryIntervalStop());
    }

    @Test
    public void aTaskRunsOnceAtTheFirstFixOrAtOnceWhenThereIsOne() {
        // A one-element array lets the anonymous LocationSource store the listener in a variable
        // the test can still reach.
        final LocationSource.OnLocationChangedListener[] device = new LocationSource.OnLocationChangedListener[1];
        GoogleMap map = new SupportMapFragment().getMap();
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                device[0] = listener;
            }

            @Override
            public void deactivate() {
            }
        });
        // Enabling my-location makes the map activate the custom source, which fills device[0].
        map.setMyLocationEnabled(true);
        MyLocationHolder holder = MyLocationHolder.getInstance();
        holder.setMyLocationOverlay(map);
        holder.setGeocoder(new Geocoder(RuntimeEnvironment.getApplication()));
        assertNull(holder.getMyLocation());
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };

        // With no fix known yet the task is held, so the count stays 0.
        holder.runOnFirstFix(task);
        assertEquals(0, runs.get());
        Location fix = new Location("gps");
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        // The first fix runs the held task once and becomes the holder's location, latitude 44.43.
        device[0].onLocationChanged(fix);
        assertEquals(1, runs.get());
        assertEquals(44.43, holder.getMyLocation().getCoordinates().latitude, 1e-9);
        // A second fix does not run the task again, so a held task is dropped after it runs.
        device[0].onLocationChanged(fix);
        assertEquals(1, runs.get());

        // Once a fix is known, runOnFirstFix runs the task at once, taking the count from 1 to 2.
        holder.runOnFirstFix(task);
        assertEquals(2, runs.get());
    }
}
