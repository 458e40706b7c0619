package com.prirotor.mobile.commons.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.ListView;

import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address search screen and the geocoding suggestions, over the device's geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressSearchTest.DeviceGeocoder.class)
public class AddressSearchTest {

    /** The device's geocoder in a run: it knows two addresses and finds those whose lines hold the name. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            for (String[] known : new String[][] { { "Europaplatz 2", "1150 Wien, Austria", "48.19663", "16.33797" },
                    { "Europaplatz 4", "8020 Graz, Austria", "47.07268", "15.41663" } }) {
                Address address = new Address(Locale.ROOT);
                address.setAddressLine(0, known[0]);
                address.setAddressLine(1, known[1]);
                address.setLatitude(Double.parseDouble(known[2]));
                address.setLongitude(Double.parseDouble(known[3]));
                if (found.size() < max && GeocodingSearch.joinAddressLines(address).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    private static AddressSearch search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(AddressSearch.class, intent).setup().get();
    }

    /** Waits for the recent query the search box would offer (it is written on a thread of its own). */
    private static void assertRecentQuery(String query) throws Exception {
        Uri recent = Uri.parse("content://com.prirotor.mobile.pro.MySuggestionProvider/suggestions");
        for (int tries = 0; ; tries++) {
            Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(recent,
                    new String[] { "query" }, "query = ?", new String[] { query }, null);
            int count = rows.getCount();
            rows.close();
            if (count == 1) {
                return;
            }
            assertTrue("not saved: " + query, tries < 200);
            Thread.sleep(20);
        }
    }

    @Test
    public void searchListsTheAddressesAndReturnsTheChosenOne() throws Exception {
        AddressSearch screen = search("Europaplatz");
        ListView results = (ListView) screen.findViewById(R.id.results);
        assertEquals(2, results.getCount());
        assertEquals("Europaplatz 4, 8020 Graz, Austria", results.getItemAtPosition(1));
        results.performItemClick(null, 1, 1);

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(MainActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Europaplatz 4, 8020 Graz, Austria", result.getStringExtra("address"));
        assertEquals(47.07268, result.getDoubleExtra("lat", 0), 0);
        assertEquals(15.41663, result.getDoubleExtra("lon", 0), 0);
        assertRecentQuery("Europaplatz");
    }

    @Test
    public void searchWithNoAddressListsNothingButIsRemembered() throws Exception {
        AddressSearch screen = search("Atlantis");
        assertEquals(0, ((ListView) screen.findViewById(R.id.results)).getCount());
        assertRecentQuery("Atlantis");
    }

    @Test
    public void geocodingSuggestionsAnswerFromTheGeocoder() {
        Uri uri = Uri.parse("content://com.prirotor.mobile.pro.storage.provider.GeocodingSuggestionProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/Graz");
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(0, rows.getInt(0));
        assertEquals("Europaplatz 4, 8020 Graz, Austria", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("Europaplatz 4, 8020 Graz, Austria", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        rows.close();
    }
}
