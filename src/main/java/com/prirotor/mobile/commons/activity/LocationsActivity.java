/*
 * Lists stored locations in a LocationListFragment, narrowed by the search text and the favorites
 * checkbox. refreshFragment reloads the list, takes the adapter's filter for the search box and
 * reattaches the row tap handler. It runs on restart, on resume, when favorites are toggled and
 * after a delete. A row tap asks Edit or Delete in GenericSherlockDialog, and onActivityResult
 * acts on the answer.
 */
package com.prirotor.mobile.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.adapters.LocationListAdapter;
import com.prirotor.mobile.commons.views.dialog.GenericSherlockDialog;
import com.prirotor.mobile.commons.views.fragments.LocationListFragment;

/**
 * Lists the stored locations, with a search field and a favorites toggle.
 */
@Deprecated
public class LocationsActivity extends BaseFragmentActivity {

    private Filter filter;
    private CheckBox favoritesCheckBox;

    /**
     * Used both to add the list fragment and to find it again in refreshFragment.
     */
    private String fragmentTag = "listTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locations);

        favoritesCheckBox = (CheckBox) findViewById(R.id.favoritesView);
        favoritesCheckBox.setOnCheckedChangeListener(favoritesListener);

        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.locationsFrame, createListFragment(), fragmentTag).commit();
        }

        ((EditText) findViewById(R.id.editText1)).addTextChangedListener(searchWatcher);

        // favorites filter is off by default
        favoritesCheckBox.setChecked(false);
    }

    private Fragment createListFragment() {
        LocationListFragment list = LocationListFragment.newInstance(0, 0);
        list.setFavoriteMode(favoritesCheckBox.isChecked());
        return list;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Request code 0 is the Edit/Delete dialog; a null data intent is ignored.
        if (requestCode == 0 && data != null) {
            String selection = data.getStringExtra("selection");

            // Falls back to 0 when the extra is absent.
            long selectedLocationId = data.getLongExtra("selectedLocation", 0);

            if ("Edit".equals(selection)) {
                Intent i = new Intent(LocationsActivity.this, LocationDetailsActivity.class);
                // BaseColumns._ID is "_id", the extra LocationDetailsActivity reads to load the
                // row.
                i.putExtra(BaseColumns._ID, selectedLocationId);
                startActivity(i);
            } else if ("Delete".equals(selection)) {
                ApplicationDatabase.getInstance(this).deleteById("location", selectedLocationId);
                // The stop is also removed from the in-memory route, so the route does not keep a
                // stop whose row was deleted.
                RouteHolder.getInstance().deleteStopByDatabaseId(selectedLocationId);
                refreshFragment();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshFragment() {
        LocationListFragment listFragment = (LocationListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // Nothing happens when no fragment is registered under the tag.
        if (listFragment != null) {
            listFragment.setFavoriteMode(favoritesCheckBox.isChecked());
            listFragment.reloadLocations();
            // The search box filters this list, and a tap on a row asks what to do with it.
            filter = ((LocationListAdapter) listFragment.getLocationAdapter()).getFilter();
            listFragment.getListView().setOnItemClickListener(optionsListener);
        }
    }

    @Override
    protected void onRestart() {
        // After a restart, onResume follows, so the list is refreshed twice.
        refreshFragment();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFragment();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Offers Edit and Delete for the tapped location; GenericSherlockDialog hands the extras back
     * with the choice, which onActivityResult reads under request code 0.
     */
    private final AdapterView.OnItemClickListener optionsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(LocationsActivity.this, GenericSherlockDialog.class);
            i.putExtra("dialogOptions", new String[] { "Edit", "Delete" });
            // Only the database id is passed; onActivityResult reads it back from the dialog's
            // result.
            i.putExtra("selectedLocation", ((PrirotorLocation) parent.getItemAtPosition(position)).getDatabaseID());
            startActivityForResult(i, 0);
        }
    };

    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The filter is the list adapter's, taken when the list is refreshed.
            if (filter != null) {
                filter.filter(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener favoritesListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {
            // Reloads the list with the new favorites setting and marks the current route dirty.
            refreshFragment();
            RouteHolder.getInstance().currentRoute().setDirty();
        }
    };
}
