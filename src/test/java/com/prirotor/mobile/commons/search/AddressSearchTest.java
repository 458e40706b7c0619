/*
 * Drives address search through Robolectric. A search intent given to the main screen is forwarded
 * to AddressSearch for a result, and clicking a geocoded match sends that address back to the main
 * screen, which shows it as a toast. A helper polls the recent-suggestions provider because the
 * query is saved off the test thread. A third test queries the geocoding suggestion provider
 * directly, once for a hit and once for a miss.
 */
package com.prirotor.mobile.commons.search;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address search screen and the geocoding suggestions, over the device's geocoder (its
 * stand-in, standin.StandInGeocoder).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    /**
     * Builds the activity with an ACTION_SEARCH intent carrying the query and runs its whole setup
     * lifecycle, the form in which a submitted query reaches it.
     */
    private static AddressSearch search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(AddressSearch.class, intent).setup().get();
    }

    /** Waits for the recent query the search box would offer (it is written on a thread of its own). */
    private static void assertRecentQuery(String query) throws Exception {
        Uri recent = Uri.parse("content://com.prirotor.mobile.pro.MySuggestionProvider/suggestions");
        // Polls up to 200 times, 20 ms apart, about four seconds in all, and passes only once
        // exactly one row matches; a query stored twice would also keep failing until the limit.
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
    public void searchKeyOnTheMainScreenListsTheAddressesAndShowsTheChosenOne() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the search to the already running main activity, which is expected to
        // start AddressSearch for a result rather than search itself.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Europaplatz"));
        ShadowActivity.IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        // The search screen is built from the very intent the main screen sent, so it receives the
        // query it was given.
        AddressSearch screen = Robolectric.buildActivity(AddressSearch.class, asked.intent).setup().get();
        ListView results = (ListView) screen.findViewById(R.id.results);
        // Two rows are expected, and the address that is later chosen sits at position 1.
        assertEquals(2, results.getCount());
        assertEquals("Europaplatz 4, 8020 Graz, Austria", results.getItemAtPosition(1));
        // Clicking the row has to finish the screen with a result; receiveResult then hands that
        // result to the main activity, whose toast carries the address and its coordinates.
        results.performItemClick(null, 1, 1);

        assertTrue(screen.isFinishing());
        shadowOf(main.get()).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Europaplatz 4, 8020 Graz, Austria (47.07268, 15.41663)", ShadowToast.getTextOfLatestToast());
        assertRecentQuery("Europaplatz");
    }

    @Test
    public void searchWithNoAddressListsNothingButIsRemembered() throws Exception {
        // A query with no geocoder match still yields an empty list and is still saved as a recent
        // query.
        AddressSearch screen = search("Atlantis");
        assertEquals(0, ((ListView) screen.findViewById(R.id.results)).getCount());
        assertRecentQuery("Atlantis");
    }

    @Test
    public void geocodingSuggestionsAnswerFromTheGeocoderAndNoneForNoMatch() {
        // The last path segment, after the suggestion query path, is the text handed to the
        // geocoder.
        Uri uri = Uri.parse("content://com.prirotor.mobile.pro.storage.provider.GeocodingSuggestionProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/Graz");
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The first column is expected to hold 0, and both the shown text and the intent data
        // carry the same full address line.
        assertEquals(0, rows.getInt(0));
        assertEquals("Europaplatz 4, 8020 Graz, Austria", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("Europaplatz 4, 8020 Graz, Austria", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        rows.close();

        // Only the path is replaced for the second query, so the same provider authority answers
        // it.
        rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri.buildUpon().path(SearchManager.SUGGEST_URI_PATH_QUERY + "/Atlantis").build(), null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
