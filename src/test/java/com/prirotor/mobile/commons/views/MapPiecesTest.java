/*
 * Tests map-related views under Robolectric. A map fragment wraps its map view in a touch layout
 * that reports long enough touches to the host activity. The my-location holder singleton reads
 * the map's location fix and reverse-geocodes it. The other tests cover a button's custom drawable
 * states, a sparse array of markers searched by value, and the last-sync text. The ShadowGeocoder
 * configuration lets a test set the addresses that Geocoder returns.
 */
package com.prirotor.mobile.commons.views;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.StateSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.MyLocationHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.views.notify.DateFormatter;
import com.prirotor.mobile.commons.views.notify.MarkerSparseArray;
import com.prirotor.mobile.commons.views.notify.SyncProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map fragment that reports touches to its host, the my-location holder fed by its map, the
 * my-location button's states, the marker array and the last-sync text.
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric's geocoder in place of the stand-in, so the test gives the address of the fix.
@Config(shadows = ShadowGeocoder.class)
public class MapPiecesTest {

    /**
     * Implements the interaction listener so that the fragment attached to it can report touches;
     * interactions counts the reports.
     */
    public static class Host extends FragmentActivity implements MapTouchLayout.UserInteractionListener {
        int interactions;

        @Override
        public void onUserInteraction() {
            interactions++;
        }
    }

    /**
     * Both events share one down time and one position, so they form a single tap held for
     * holdMillis.
     */
    private static void touch(MapTouchLayout layout, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Moving Robolectric's clock forward gives the UP event a time exactly holdMillis after
        // the DOWN event.
        ShadowSystemClock.advanceBy(Duration.ofMillis(holdMillis));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void mapFragmentReportsTouchesAndFeedsMyLocation() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MySupportMapFragment fragment = new MySupportMapFragment();
        final Location fix = new Location("gps");
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        GoogleMap map = fragment.getMap();
        // The source hands the fix straight to the listener when the map activates it, so the
        // map's location is known without a real provider.
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                listener.onLocationChanged(fix);
            }

            @Override
            public void deactivate() {
            }
        });
        map.setMyLocationEnabled(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The map view's parent is the touch layout, yet the fragment's view is the map view
        // itself.
        assertSame(fragment.touchLayout, fragment.mapView.getParent());
        assertSame(fragment.mapView, fragment.getView());
        // A 150 ms hold counts as one interaction and a 50 ms hold counts as none, so the
        // threshold lies somewhere between the two.
        touch(fragment.touchLayout, 150);
        assertEquals(1, host.interactions);
        touch(fragment.touchLayout, 50);
        assertEquals(1, host.interactions);

        MyLocationHolder holder = MyLocationHolder.getInstance();
        Geocoder geocoder = new Geocoder(host);
        holder.setGeocoder(geocoder);
        holder.setMyLocationOverlay(null);
        // Without a map the holder has no location.
        assertNull(holder.getMyLocation());
        // While the geocoder has no results, the address comes back as an empty string, not null.
        assertEquals("", holder.obtainAddress(fix));
        Address address = new Address(Locale.US);
        address.setThoroughfare("Calea Victoriei");
        address.setLocality("Bucharest");
        // The expected address joins thoroughfare and locality with ", ".
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));
        // Once a map is attached, the holder takes the map's fix (44.43) as its location and marks
        // it as in the route.
        holder.setMyLocationOverlay(map);
        PrirotorLocation mine = holder.getMyLocation();
        assertEquals(44.43, mine.getCoordinates().latitude, 1e-9);
        assertEquals("Calea Victoriei, Bucharest", mine.getAddress());
        assertTrue(mine.isInRoute());
    }

    @Test
    public void myLocationButtonStatesReachItsSelectors() {
        // Passing null attributes builds the button without XML.
        MyLocationButton button = new MyLocationButton(RuntimeEnvironment.getApplication(), null);
        int[] user = { R.attr.state_show_user }, route = { R.attr.state_show_route };
        // All four combinations are tried, to show that each flag reaches its own state
        // independently of the other.
        boolean[][] cases = { { false, false }, { true, false }, { false, true }, { true, true } };
        for (boolean[] state : cases) {
            button.setStateShowUser(state[0]);
            button.setStateShowRoute(state[1]);
            // Without this refresh, getDrawableState would still return the states from before the
            // setters ran.
            button.refreshDrawableState();
            assertEquals(state[0], StateSet.stateSetMatches(user, button.getDrawableState()));
            assertEquals(state[1], StateSet.stateSetMatches(route, button.getDrawableState()));
        }
    }

    @Test
    public void markerArrayFindsMarkersById() {
        MarkerOptions options = new MarkerOptions();
        Marker first = new Marker("m1", options, new ArrayList<Marker>(), null);
        MarkerSparseArray markers = new MarkerSparseArray();
        // Values are ordered by key, so key 7 comes at index 0 and key 9 at index 1.
        markers.put(7, new Marker("m0", options, new ArrayList<Marker>(), null));
        markers.put(9, first);
        // A separate Marker with the same id is found, so the search compares values by equality,
        // not by identity.
        assertEquals(1, markers.indexOfValue(new Marker("m1", options, new ArrayList<Marker>(), null)));
        assertEquals(-1, markers.indexOfValue(new Marker("m2", options, new ArrayList<Marker>(), null)));
        // A null value is looked up as well: -1 while no entry is null.
        assertEquals(-1, markers.indexOfValue(null));
        markers.put(3, null);
        // Key 3 sorts before 7, so the null entry takes index 0.
        assertEquals(0, markers.indexOfValue(null));
    }

    @Test
    public void lastSyncTextIsNeverUntilASyncEnds() {
        // Before any sync has ended, the text is "Never".
        assertEquals("Never", DateFormatter.formatLastUpdated(RuntimeEnvironment.getApplication()));
        SyncProgress.stop(RuntimeEnvironment.getApplication());
        String text = DateFormatter.formatLastUpdated(RuntimeEnvironment.getApplication());
        // After stop records the end of a sync, the text is a short weekday and a time; the
        // optional AM/PM allows a 12- or 24-hour clock.
        assertTrue(text, text.matches("(Mon|Tue|Wed|Thu|Fri|Sat|Sun) \\d{1,2}:\\d\\d(\\s?[AP]M)?"));
    }
}
