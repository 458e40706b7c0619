/*
 * Lets the user pick a single location on a map and hands it back to the caller. The starting
 * point is the location in the launch intent or, failing that, the application's stored location.
 * It is shown as one draggable blue marker that can be replaced by a long-press lookup or by a
 * search suggestion. currentLocation is the working copy that all listeners edit, and
 * savedLocation is the copy a cancel or "no" answer reverts to. Bus events for dialog answers and
 * suggestion results arrive only between onResume, which registers, and onPause, which
 * unregisters.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources.StringRes;
import com.prirotor.mobile.commons.AppResources.id;
import com.prirotor.mobile.commons.AppResources.layout;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;
import com.prirotor.mobile.commons.events.AdditionalSearchSuggestionsEvent;
import com.prirotor.mobile.commons.events.IntermediateSuggestionsEvent;
import com.prirotor.mobile.commons.events.MarkerInteractionEvent;
import com.prirotor.mobile.commons.events.QuerySubmitSuggestionsEvent;
import com.prirotor.mobile.commons.events.SuggestionCompletedEvent;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.search.AddressSearchTask;
import com.prirotor.mobile.commons.search.SearchHost;
import com.prirotor.mobile.commons.search.SuggestionResolveTask;
import com.prirotor.mobile.commons.search.SuggestionSearchManager;
import com.prirotor.mobile.commons.search.SuggestionSearchTask;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.util.MarkerColors;
import com.prirotor.mobile.commons.views.dialog.SelectionDialog;
import com.prirotor.mobile.commons.views.dialog.YesNoDialogFragment;
import com.prirotor.mobile.commons.views.notify.BitmapText;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.acra.ACRA;

/**
 * Serves as the SearchHost for the suggestion machinery, which reaches back through findCustomer
 * and getSearchView.
 */
public class AddSingleDestinationActivity extends ActionBarActivity implements MarkerColors, SearchHost {
    public static final String logTag = AddSingleDestinationActivity.class.getSimpleName();

    /**
     * Stays null if the map fragment yields no map, and then configureMap never attaches the
     * listeners.
     */
    private GoogleMap map;
    /**
     * Written by isPlayServicesAvailable and passed to the error dialog when the check fails.
     */
    private int playServicesStatus;
    private SearchView searchView;
    private ApplicationDatabase storage;
    private ActionBar actionBar;

    private PrirotorApplication app;

    private Button saveButton;
    private TextView advertiseTextView;

    private ImageButton zoomInButton, zoomOutButton;
    private YesNoDialogFragment saveDialog;

    /**
     * Working location edited by drags, searches and deletes; null when the screen starts with no
     * location and none has been chosen yet.
     */
    private PrirotorLocation currentLocation;
    /**
     * Revert target, set from the intent or application at creation and replaced by a clone on
     * each successful save.
     */
    private PrirotorLocation savedLocation;
    private SuggestionSearchManager suggestionsManager;
    /**
     * Set by a marker drag or by findCustomer; it only chooses which toast text the save shows.
     */
    private boolean positionModified = false;

    private final View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than zoomPlus, which in practice is zoomMinus, zooms out.
            if (id.zoomPlus == v.getId())
                map.animateCamera(CameraUpdateFactory.zoomIn());
            else
                map.animateCamera(CameraUpdateFactory.zoomOut());
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving needs valid coordinates; otherwise a yes/no dialog tagged
            // "saveWithNoLocationTag" opens, and its answer returns through onSaveLocation.
            if (currentLocation != null && currentLocation.hasValidCoordinates()) {
                savedLocation = currentLocation.clone();
                app.setSecondaryLocation(savedLocation);
                System.out.println("saveLocationClickListener - " + app.getSecondaryLocation());
                String msg;
                if (!positionModified)
                    msg = "Position not modified!";
                else
                    msg = "Position modified";
                Toast.makeText(AddSingleDestinationActivity.this, msg, Toast.LENGTH_SHORT).show();
                Intent resultData = new Intent();
                // Uses the same extra key that onCreate reads, so the result can be passed back
                // into another launch of this screen.
                resultData.putExtra("EXTRA_LOCATION_DATA", currentLocation);
                setResult(Activity.RESULT_OK, resultData);
                finish();
            }
            else {
                String tag = "saveWithNoLocationTag";
                saveDialog = YesNoDialogFragment.newInstance(StringRes.goBackDialogTitle, StringRes.saveWithNoLocationDialogMessage, tag);
                getSupportFragmentManager().beginTransaction()
                        .add(saveDialog, tag).commit();
            }
        }
    };

    private final GoogleMap.OnMapLongClickListener mapLongClickListener =
            new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // the first call clears the query, the second collapses the view
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                        searchView.setIconified(true);
                    }
                    // Looks up the pressed point; the result comes back in geocodeCallback, which
                    // moves the marker there.
                    SuggestionSearchTask task = new SuggestionSearchTask(AddSingleDestinationActivity.this);
                    task.setListener(geocodeCallback);
                    task.execute(latLng);
                }
            };

    private GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {

        @Override
        public void onMarkerDragStart(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Stores the dragged marker and its final position in currentLocation, keeping the
            // address from before the drag.
            positionModified = true;
            currentLocation.setMarker(marker);
            currentLocation.setCoordinates(marker.getPosition());
        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }
    };

    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Opens a selection dialog titled with the address and offering one "delete" option;
            // the choice returns as a MarkerInteractionEvent. Returning true consumes the click,
            // so the map skips its default camera move and info window.
            String address = currentLocation.getAddress();
            Bundle b = new Bundle();
            Resources resources = getResources();
            b.putString("title", address);
            b.putStringArray("dialogOptions", new String[]{resources.getString(StringRes.delete)});
            SelectionDialog df = SelectionDialog.newInstance();
            df.setArguments(b);
            getSupportFragmentManager().beginTransaction()
                    .add(df, SelectionDialog.TAG)
                    .commit();
            return true;
        }
    };

    protected SuggestionSearchTask.SearchFinishedListener geocodeCallback = new SuggestionSearchTask.SearchFinishedListener() {
        @Override
        public void onSearchFinished(SuggestionSearchTask task) {
            // If get() fails, the exception is reported silently, results stays null, and nothing
            // is shown.
            List<SearchSuggestion> results = null;
            try {
                results = task.get();
            } catch (InterruptedException e) {
                ACRA.getErrorReporter().handleSilentException(e);
            } catch (ExecutionException e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }
            if (results != null) {
                if (results.size() == 0)
                    Toast.makeText(AddSingleDestinationActivity.this, "No results", Toast.LENGTH_SHORT).show();
                else {
                    // The first result only supplies the address text; the marker goes to the
                    // pressed point from task.getPosition(), not to the result's coordinates.
                    String searchString = results.get(0).getSuggestionName();
                    LatLng locationCoordinates = task.getPosition();
                    findCustomer(locationCoordinates, searchString);
                    Toast.makeText(AddSingleDestinationActivity.this, searchString, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.activity_add_single_destination);

        // Both locations must be resolved before initMap and onResume draw them. An intent extra
        // wins over the application's location, and currentLocation stays null if neither exists.
        storage = ApplicationDatabase.getInstance(this);
        app = (PrirotorApplication) getApplication();
        Intent launchedIntent = getIntent();
        PrirotorLocation extraLocation = launchedIntent.getParcelableExtra("EXTRA_LOCATION_DATA");
        if (extraLocation != null)
            savedLocation = extraLocation;
        else
            savedLocation = app.getLocation();
        if (savedLocation != null)
            currentLocation = savedLocation.clone();
        System.out.println("onCreate - " + currentLocation);
        // The action bar is configured and then hidden; the search bar in the layout takes its
        // place.
        setupActionBar();
        initMap();

        zoomInButton = (ImageButton) findViewById(id.zoomPlus);
        zoomOutButton = (ImageButton) findViewById(id.zoomMinus);
        zoomInButton.setOnClickListener(zoomClickListener);
        zoomOutButton.setOnClickListener(zoomClickListener);
        saveButton = (Button) findViewById(id.btnSaveCoordinates);
        saveButton.setOnClickListener(saveClickListener);

        searchView = (SearchView) findViewById(id.searchBar);
        advertiseTextView = (TextView) findViewById(id.advertiseTextView);

        // Needs storage and searchView assigned above, because the suggestion manager and
        // listeners use both.
        setupSearchView();
        setupAdvertiseClick();
    }

    @Override
    protected void onPause() {
        // Pairs with register in onResume, so bus events stop while the screen is paused.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrirotorApplication.getAnalytics().reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrirotorApplication.getAnalytics().reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Writes the working location back, possibly null, so a later launch without an extra
        // starts from it.
        app.setLocation(currentLocation);
        System.out.println("onDestroy - " + app.getLocation());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        EventBus.getInstance().register(this);
        // The marker is redrawn from currentLocation on every resume.
        if (isPlayServicesAvailable()) {
            map.setMyLocationEnabled(true);
            showCurrentLocation();
        } else {
            // Without Play services the map is left as is and only the platform error dialog is
            // shown, with request code 0.
            GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 0).show();
        }
        super.onResume();
    }

    public boolean isPlayServicesAvailable() {
        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return playServicesStatus == ConnectionResult.SUCCESS;
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.hide();
    }

    @Override
    public void onBackPressed() {
        // Cancelling puts savedLocation, the start location or the last saved one, back as the
        // secondary location.
        app.setSecondaryLocation(savedLocation);
        Toast.makeText(this, StringRes.canceled, Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

    private void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private void initMap() {
        if (map == null) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(id.map);
            map = mapFrag.getMap();
            if (map != null) {
                configureMap();
            }
        }
    }

    private void configureMap() {
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setOnMapLongClickListener(mapLongClickListener);
        // Locations for the my-location layer come from LocationSourceFactory instead of the map's
        // default provider.
        map.setLocationSource(LocationSourceFactory.create(this));
        map.setOnMarkerDragListener(markerDragListener);
        map.setOnMarkerClickListener(markerClickListener);
    }

    private void showCurrentLocation() {
        if (currentLocation != null && currentLocation.hasValidCoordinates()) {
            // clear() removes every marker, so the map holds only the one added next.
            map.clear();
            MarkerOptions options = createDraggableOptions(currentLocation.getAddress());
            options.position(currentLocation.getCoordinates());
            Marker marker = map.addMarker(options);
            currentLocation.setMarker(marker);
            // Zoom 14 matches the zoom findCustomer uses.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.getCoordinates(), 14));
        } else {
            // With no usable location, the camera goes to the last position saved in preferences
            // as floats; missing values give coordinate 0,0 at zoom 1.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            double lastLat = preferences.getFloat("lastLat", 0);
            double lastLon = preferences.getFloat("lastLon", 0);
            float zoom = preferences.getFloat("lastZoom", 1);
            LatLng latLng = new LatLng(lastLat, lastLon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        // The manager shares the database, and its adapter becomes the search view's suggestion
        // list.
        suggestionsManager = new SuggestionSearchManager(this, storage);
        searchView.setSearchableInfo(searchableInfo);
        searchView.setSuggestionsAdapter(suggestionsManager.suggestionsAdapter);
        searchView.setOnSearchClickListener(searchClickListener);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnSuggestionListener(suggestionListener);
        searchView.setOnQueryTextFocusChangeListener(focusChangeListener);
        searchView.setOnCloseListener(closeListener);
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the search field gains focus, suggestions are refreshed for the current text;
            // the focus callback already runs on the UI thread, so runOnUiThread runs the task at
            // once.
            if (hasFocus) {
                final String query = ((SearchView) v).getQuery().toString();
                Runnable updateTask = new Runnable() {
                    @Override
                    public void run() {
                        suggestionsManager.updateSuggestions(query);
                    }
                };
                runOnMainThread(updateTask);
            }
        }

    };

    private SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Restores the compact layout and shows the advertise text and save button again, then
            // deletes unsaved suggestions. Returning false lets SearchView still clear and
            // collapse itself.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            searchView.setPadding(0, 0, 0, 0);
            searchView.setLayoutParams(params);
            advertiseTextView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);

            int deletedRows = storage.clearUnsavedSuggestions();
            Log.i(logTag, "onClose - deletedRows: " + deletedRows);
            return false;
        }
    };

    private void setupAdvertiseClick() {
        advertiseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the advertise text does what the search icon does, and also opens the
                // field with setIconified(false); this layout has no CENTER_VERTICAL rule.
                advertiseTextView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                //expand view
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                searchView.setLayoutParams(params);
                searchView.setPadding(0, 7, 0, 1);
                searchView.setIconified(false);
            }
        });
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expands the search view to full width and hides the other controls; closeListener
            // undoes this.
            advertiseTextView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            //expand view
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            searchView.setPadding(0, 7, 0, 1);
            searchView.setLayoutParams(params);
        }
    };

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The full address search is biased by the device location when the layer is on, by
            // the camera target and by the visible bounds. clearFocus hides the keyboard, and
            // returning true marks the submit as handled.
            Location myLocation = null;
            if (map.isMyLocationEnabled())
                myLocation = map.getMyLocation();
            LatLng position = map.getCameraPosition().target;
            LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
            AddressSearchTask schTask = new AddressSearchTask(AddSingleDestinationActivity.this, true, myLocation, position, latLngBounds);
            schTask.execute(query);
            searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // suppressIconify is raised while onSuggestionClick collapses the view, so the text
            // cleared by that collapse starts no search.
            if (!suggestionsManager.suppressIconify) {
                // From 3 characters on, a delayed remote search runs; for example "ab" only
                // filters stored suggestions, and "" first deletes unsaved ones.
                if (newText.length() >= 3) {
                    suggestionsManager.currentQuery = newText;
                    Location myLocation = null;
                    if (map.isMyLocationEnabled())
                        myLocation = map.getMyLocation();
                    LatLng position = map.getCameraPosition().target;
                    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                    // currentQuery is updated first, but no new delayed search starts while one is
                    // still running.
                    if (!suggestionsManager.searching.get()) {
                        suggestionsManager.runDelayedSearch(myLocation, position, latLngBounds);
                    }
                } else {
                    if (newText.length() == 0) {
                        int deletedRows = suggestionsManager.clearUnsavedSuggestions();
                        Log.d(logTag, "deletedRows: " + deletedRows);
                    }
                    suggestionsManager.showSuggestions(newText);
                }
            }
            return true;
        }
    };

    private SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            // Keyboard selection of a row is consumed and does nothing.
            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            // position indexes the manager's suggestion list, so that list must be in the same
            // order as the adapter's rows.
            SearchSuggestion suggestion = suggestionsManager.suggestions.get(position);
            // A suggestion with coordinates is applied at once, and marked as history if it is not yet.
            if (suggestion.getCoordinates() != null) {
                if (suggestion.getSuggestionHistory() == 0) {
                    suggestion.setSuggestionHistory(1);
                    storage.updateSuggestion(suggestion);
                }
                findCustomer(suggestion.getCoordinates(), suggestion.getSuggestionName());
                // As on long-press, the first setIconified clears the query and the second
                // collapses the view; the flag stops the clearing from reaching onQueryTextChange.
                suggestionsManager.suppressIconify = true;
                searchView.setIconified(true);
                searchView.setIconified(true);
                suggestionsManager.suppressIconify = false;
            } else {
                // A suggestion without coordinates clears the list and is handed to
                // SuggestionResolveTask to be resolved.
                suggestionsManager.clearSuggestions();
                SuggestionResolveTask resolveTask = new SuggestionResolveTask();
                resolveTask.execute(suggestion);
            }
            return true;
        }
    };

    /**
     * Handles only the no-location save dialog. Answer 1 acts as a back press and cancels. Answer
     * 0 reverts to the saved location and redraws it. Any other result is ignored.
     */
    @Subscribe
    public void onSaveLocation(ActionEvent e) {
        if (e != null) {
            if ("saveWithNoLocationTag".equals(e.tag)) {
                if (e.result == 1)
                    onBackPressed();
                else if (e.result == 0) {
                    // A screen started without a location has none to revert to.
                    currentLocation = (savedLocation != null) ? savedLocation.clone() : null;
                    // saveDialog was assigned by saveClickListener when this dialog was opened.
                    saveDialog.dismiss();
                    showCurrentLocation();
                }
            }
        }
    }

    /**
     * Choosing delete removes the coordinates from the working location and clears all markers;
     * the address stays.
     */
    @Subscribe
    public void receiveMarkerInteractionResponse(MarkerInteractionEvent e) {
        String option = e.option;
        String delete = getResources().getString(StringRes.delete);
        if (delete.equals(option)) {
            currentLocation.setCoordinates(null);
            map.clear();
        }
    }

    /**
     * This moves the single marker to the given point at zoom 14 and updates currentLocation,
     * which is made at that point if the screen has none yet.
     */
    @Override
    public CustomerInterface findCustomer(LatLng customerLocation, String customerName) {
        // The old marker is removed first, so the map keeps a single marker.
        removeCurrentMarker();
        Marker locationMarker = addSearchMarker(customerLocation, customerName);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(customerLocation, 14));
        if (currentLocation == null) {
            // A screen that began with no location gets one here, created at the chosen point.
            currentLocation = new PrirotorLocation(customerLocation);
        }
        currentLocation.setMarker(locationMarker);
        currentLocation.setAddress(customerName);
        currentLocation.setCoordinates(customerLocation);
        // Any placement by search or long-press counts as a modification for the save toast.
        positionModified = true;
        return currentLocation;
    }

    /**
     * Does nothing when there is no location or it has no marker.
     */
    private void removeCurrentMarker() {
        if (currentLocation != null && currentLocation.getMarker() != null) {
            currentLocation.getMarker().remove();
        }
    }

    private Marker addSearchMarker(LatLng coordinates, String address) {
        MarkerOptions options = createDraggableOptions(address);
        options.position(coordinates);
        return map.addMarker(options);
    }

    /**
     * Every marker is blue and draggable, so any marker can be moved and then reaches
     * markerDragListener.
     */
    private MarkerOptions createDraggableOptions(String address) {
        MarkerOptions options = createMarkerOptions(markerBlue);
        options.draggable(true);
        return options;
    }

    /**
     * icon is a marker resource drawn into a bitmap with no label text.
     */
    private MarkerOptions createMarkerOptions(int icon) {
        Bitmap markerImage = BitmapText.drawTextOnBitmap(getResources(), icon, "");
        return new MarkerOptions().icon(BitmapDescriptorFactory
                .fromBitmap(markerImage));
    }

    /**
     * Intermediate results are merged with the current query text, the device location if the
     * layer is on, and the camera target.
     */
    @Subscribe
    public void onReceiveQueryIntermediateSuggestions(IntermediateSuggestionsEvent e) {
        String query = searchView.getQuery().toString();
        Location myLocation = null;
        if (map.isMyLocationEnabled())
            myLocation = map.getMyLocation();
        LatLng position = map.getCameraPosition().target;
        suggestionsManager.onIntermediateSuggestions(e, query, myLocation, position);
    }

    /**
     * Submit results are passed on together with the same location context as intermediate
     * results.
     */
    @Subscribe
    public void onReceiveQuerySubmitSuggestions(QuerySubmitSuggestionsEvent e) {
        Location myLocation = null;
        if (map.isMyLocationEnabled())
            myLocation = map.getMyLocation();
        LatLng position = map.getCameraPosition().target;
        suggestionsManager.onSubmitSuggestions(e, myLocation, position);
    }

    /**
     * A resolved suggestion goes straight to the manager.
     */
    @Subscribe
    public void onReceiveSuggestionCompletedWithCoordinates(SuggestionCompletedEvent e) {
        suggestionsManager.onSuggestionSelected(e);
    }

    /**
     * Additional results are matched against the current query text.
     */
    @Subscribe
    public void onReceiveAdditionalSearchSuggestions(AdditionalSearchSuggestionsEvent e) {
        String query = searchView.getQuery().toString();
        suggestionsManager.onAdditionalSuggestions(e, query);
    }

    /**
     * Exposes the search bar to SearchHost users such as the suggestion manager.
     */
    @Override
    public SearchView getSearchView() {
        return searchView;
    }
}
