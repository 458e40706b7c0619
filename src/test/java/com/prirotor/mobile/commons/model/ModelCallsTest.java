package com.prirotor.mobile.commons.model;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.prirotor.mobile.commons.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * Locations read from a cursor, and a task held until the map's first location fix.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCallsTest {

    @Test
    public void everyRowOfTheCursorBecomesALocation() {
        LocationData.store("Depot", "Strada Lunga 1", 2);
        LocationData.store("Bakery", "Piata Mare 4", 2);
        LocationData.store("Garage", "Calea Noua 9", 2);
        Cursor cursor = LocationData.db().queryWhere("location", null);

        List<String> aliases = new ArrayList<String>();
        for (CustomerInterface location : CustomerFactory.getLocationsfromCursor(cursor)) {
            aliases.add(location.getAlias() + "/" + location.getAddress());
        }
        cursor.close();
        assertEquals("[Depot/Strada Lunga 1, Bakery/Piata Mare 4, Garage/Calea Noua 9]", aliases.toString());
    }

    @Test
    public void aTaskRunsOnceAtTheFirstFixOrAtOnceWhenThereIsOne() {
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
        map.setMyLocationEnabled(true);
        MyLocationHolder holder = MyLocationHolder.getInstance();
        holder.setMyLocationOverlay(map);
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };

        holder.runOnFirstFix(task);
        assertEquals(0, runs.get());
        Location fix = new Location("gps");
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        device[0].onLocationChanged(fix);
        assertEquals(1, runs.get());
        device[0].onLocationChanged(fix);
        assertEquals(1, runs.get());

        holder.runOnFirstFix(task);
        assertEquals(2, runs.get());
    }
}
