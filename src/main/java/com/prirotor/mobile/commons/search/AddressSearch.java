/*
 * Activity that, when started with a search intent, saves the query as a recent search, geocodes
 * it and lists one display line per address found. Tapping a row returns that address's text and
 * coordinates to the caller as a RESULT_OK intent and closes the activity. searchAddresses builds
 * addresses and addressLines together and in the same order, so a row position is also an index
 * into addresses.
 */
package com.prirotor.mobile.commons.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows a list of addresses that match the submitted search
 * query.
 */
public class AddressSearch extends Activity {

    /**
     * The addresses found for the submitted query.
     */
    private List<Address> addresses;

    /**
     * The display lines of the found addresses.
     */
    private List<String> addressLines;

    private ListView listView;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent result = new Intent(getApplicationContext(), MainActivity.class);
            // only use position parameter if there is a list of addresses
            if (addresses != null) {
                // use the pre-selected address
                Address address = addresses.get(position);
                // The extras carry the joined address lines under "address" and the coordinates as
                // doubles under "lat" and "lon".
                result.putExtra("address", GeocodingSearch.joinAddressLines(address));
                result.putExtra("lat", address.getLatitude());
                result.putExtra("lon", address.getLongitude());
            }

            returnResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.search);

        listView = (ListView) findViewById(AppResources.IdRes.results);
        listView.setOnItemClickListener(itemClickListener);

        Intent intent = getIntent();
        // Only a search intent triggers a lookup. Any other launch leaves the list without an
        // adapter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Saved before geocoding, so the query is recorded as recent even when no address is
            // found.
            GeocodingSearch.saveRecentQuery(this, query);
            searchAddresses(query);
        }
    }

    private void searchAddresses(String query) {
        // Geocoding runs here on the calling thread, inside onCreate. A null result is treated as
        // no matches and gives an empty list.
        addresses = GeocodingSearch.geocodeName(this, query);
        addressLines = new ArrayList<String>();
        if (addresses != null) {
            for (Address address : addresses) {
                addressLines.add(GeocodingSearch.joinAddressLines(address));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                addressLines);
        listView.setAdapter(adapter);
    }

    private void returnResult(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
