/*
 * Lets the user place destinations on a Google map, in one of two modes picked by the intent extra
 * "addSingleDestination": a single editable destination, or any number of new locations.
 * Long-clicks and the search bar feed positions through background search tasks and a choice
 * dialog into findCustomer, which drops a marker, inserts a location row into the database and
 * appends it to locations. That list, together with the application's location and secondary
 * location, is the state every listener reads and writes. Dialog answers and search results arrive
 * on the Otto bus, which the activity is registered to only between onResume and onPause.
 */
package com.prirotor.mobile.commons.activity;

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
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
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
import com.prirotor.mobile.commons.views.dialog.ItemListDialogFragment;
import com.prirotor.mobile.commons.views.dialog.SelectionDialog;
import com.prirotor.mobile.commons.views.dialog.YesNoDialogFragment;
import com.prirotor.mobile.commons.views.notify.BitmapText;
import com.prirotor.mobile.commons.views.notify.CroutonTips;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.acra.ACRA;

/**
 * Activity class responsible for managing the map component for setting a
 * destination in the appication.
 */
public class AddDestinationActivity extends ActionBarActivity  implements MarkerColors, SearchHost{

    /**
     * Log tag, also used for the deleted-suggestion counts logged when the search bar is cleared
     * or closed.
     */
    public static final String TAG = AddDestinationActivity.class.getSimpleName();

    private PrirotorApplication application;
    /**
     * Result code from the last Play Services check; onResume passes it to the error dialog when
     * the check fails.
     */
    private int playServicesStatus;

    private GoogleMap map;

    /**
     * Locations currently shown on the map, in the order they were added. In single mode the UI
     * only lets one be added while the list is empty, and the drag and marker-click handlers read
     * index 0.
     */
    private List<PrirotorLocation> locations = new ArrayList<>();

    private ImageButton zoomPlusButton, zoomMinusButton, saveButton;
    private TextView advertiseView;
    /**
     * Read from the intent in onCreate; it switches long-click, search, marker, save and back
     * behaviour between the two modes.
     */
    private boolean singleDestination = false;

    private ApplicationDatabase database;

    private SuggestionSearchManager suggestionManager;
    private SearchView searchView;

    /**
     * Holds the last Yes/No dialog shown, so the bus handler can dismiss it when the user answers
     * no.
     */
    private YesNoDialogFragment dialog;


    /**
     * Shared by both zoom buttons: the plus button is told apart by its view id, and any other
     * view zooms out one level.
     */
    private final View.OnClickListener zoomListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (AppResources.IdRes.zoomPlus == v.getId()){
                map.animateCamera(CameraUpdateFactory.zoomIn());
            }else{
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    };

    /**
     * Save handler. In single mode with a location, the first entry becomes the application's
     * secondary location and the screen closes. With no location, a Yes/No dialog is shown
     * instead, and its answer comes back through onGoBackToLocationDetailsActivity under the tag
     * "saveWithNoLocationTag". Outside single mode it simply finishes, because findCustomer has
     * already stored each location in the database.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (singleDestination){
                if (locations.size() > 0) {
                    application.setSecondaryLocation(locations.get(0));
                    AddDestinationActivity.this.finish();
                } else {
                    dialog = YesNoDialogFragment.newInstance(AppResources.StringRes.goBackDialogTitle, AppResources.StringRes.saveWithNoLocationDialogMessage, "saveWithNoLocationTag");
                    dialog.show(getSupportFragmentManager(), "saveWithNoLocationTag");
                }
            }else{
                finish();
            }
        }
    };

    /**
     * Long-click search runs unless single mode already holds exactly one destination. For
     * example, single mode with 0 locations searches, while single mode with 1 location only shows
     * a toast.
     */
    private final GoogleMap.OnMapLongClickListener mapLongClickListener = new GoogleMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(final LatLng latLng) {
            if (!singleDestination || (singleDestination && locations.size() != 1)) {
                // close the search bar
                if (!searchView.isIconified()) {
                    // The first setIconified(true) only clears a non-empty query, and the second
                    // then collapses the search bar.
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                }
                // fire the task to perform the search
                SuggestionSearchTask task = new SuggestionSearchTask(AddDestinationActivity.this);
                task.setListener(searchFinishedListener);
                task.execute(latLng);

            } else {
                Toast.makeText(AddDestinationActivity.this, "Destination already exist\nEdit its position and save", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the details screen for the location whose marker owns the tapped info window, passing
     * its database row id as "_id". Both application locations are cleared first so the details
     * screen does not start from a stale selection. Info windows only have content in multi mode,
     * because createMarkerOptions gives titles only there.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            for (PrirotorLocation location : locations){
                if (location.getMarker() != null){
                    if (location.getMarker().equals(marker)){
                        // start the location details activity for this location
                        application.setLocation(null);
                        application.setSecondaryLocation(null);
                        Intent intent = new Intent(AddDestinationActivity.this, LocationDetailsActivity.class);
                        intent.putExtra("_id", location.getDatabaseID());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Only the end of a drag matters. The dragged marker and its new position are written to the
     * first location, which is the only one single mode shows, and the only mode in which markers
     * are draggable.
     */
    private GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            final PrirotorLocation dragLocation = locations.get(0);
            dragLocation.setMarker(marker);
            dragLocation.setCoordinates(marker.getPosition());
        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }
    };

    /**
     * In single mode a marker tap opens a SelectionDialog titled with the destination's address,
     * offering the delete option. Returning true consumes the tap, so the map does not move the
     * camera or open an info window. In multi mode it returns false, so the default info window
     * appears.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean consumed = false;
            if (singleDestination){
                String title = locations.get(0).getAddress();
                final Bundle args = new Bundle();
                Resources r = AddDestinationActivity.this.getResources();

                args.putString("title", title);
                args.putStringArray("dialogOptions", new String[]{
                        r.getString(AppResources.StringRes.delete) });

                SelectionDialog dialog = SelectionDialog.newInstance();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), SelectionDialog.TAG);
                consumed = true;
            }
            return consumed;
        }
    };

    /**
     * Called when a long-click search task finishes. task.get() then returns without blocking; an
     * interruption or failure is reported silently and leaves results null, so nothing is shown.
     */
    protected SuggestionSearchTask.SearchFinishedListener searchFinishedListener =
            new SuggestionSearchTask.SearchFinishedListener() {
                @Override
                public void onSearchFinished(SuggestionSearchTask task) {
                    List<SearchSuggestion> results = null;
                    try {
                        results = task.get();
                    } catch (InterruptedException e) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    } catch (ExecutionException e) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                    if (results != null){
                        if (results.size() == 0){
                            Toast.makeText(AddDestinationActivity.this, "No results", Toast.LENGTH_SHORT).show();
                        }else{
                            // The dialog carries the long-clicked position, so choiceListener can
                            // place the marker there whichever name is picked.
                            ItemListDialogFragment choiceDialog = new ItemListDialogFragment();
                            String addresses[] = new String[results.size()];
                            // count caches the length so the bound is read once; index i of the dialog
                            // items matches index i of results.
                            for (int i = 0, count = addresses.length; i < count; i++){
                                addresses[i] = results.get(i).getSuggestionName();
                            }
                            choiceDialog.setItems(addresses);
                            choiceDialog.setLocation(task.getPosition());
                            choiceDialog.setListener(choiceListener);
                            // The dialog is added through a fragment transaction under the tag
                            // "choiceDialog".
                            getSupportFragmentManager().beginTransaction()
                                    .add(choiceDialog, "choiceDialog").commit();
                        }
                    }
                }
            };

    /**
     * Places the picked name at the position the choice dialog carried. The dialog argument is
     * assumed to be the ItemListDialogFragment built in searchFinishedListener.
     */
    protected ItemListDialogFragment.ItemSelectListener choiceListener =
            new ItemListDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(DialogFragment dialog) {
                    ItemListDialogFragment candidateDialog =
                            (ItemListDialogFragment) dialog;
                    String string = candidateDialog.getSelectedItem();
                    LatLng position = candidateDialog.getLocation();
                    findCustomer(position, string);
                }
            };

    /**
     * Runs when the search bar expands. In single mode with a destination already set, it refuses
     * and collapses the bar again. Otherwise it hides the advertise text and save button and
     * stretches the bar to full width; closeListener undoes all of this.
     */
    private View.OnClickListener searchOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (singleDestination && locations.size() == 1){
                Toast.makeText(AddDestinationActivity.this, "Destination already exist\nEdit its position and save", Toast.LENGTH_SHORT).show();
                searchView.setIconified(true);
            } else {
                advertiseView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                searchView.setPadding(0, 7, 0, 1);
                searchView.setLayoutParams(layoutParams);
            }
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The device location is only read while the my-location layer is on; otherwise null
            // is passed on.
            Location myLocation = null;
            if (map.isMyLocationEnabled()) {
                myLocation = map.getMyLocation();
            }
            // The camera centre and the visible bounds are passed to the address search along with
            // the query.
            LatLng centerPoint = map.getCameraPosition().target;
            LatLngBounds boundingBox =
                    map.getProjection().getVisibleRegion().latLngBounds;
            AddressSearchTask task = new AddressSearchTask(AddDestinationActivity.this, true,
                    myLocation, centerPoint, boundingBox);
            task.execute(query);
            // Suppress keyboard
            searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Skipped while suppressIconify is set, so query text cleared by programmatic
            // collapsing does not start a search.
            if (!suggestionManager.suppressIconify){
                // Queries of 3 or more characters start a delayed remote search, unless one is
                // already running. Shorter text only filters the stored suggestions; for example,
                // "ab" shows matches for "ab", and "" first deletes unsaved suggestions.
                if (newText.length()>=3){
                    suggestionManager.currentQuery = newText;
                    Location myLocation = null;
                    if (map.isMyLocationEnabled()) {
                        myLocation = map.getMyLocation();
                    }
                    final LatLng centerPoint = map.getCameraPosition().target;
                    final LatLngBounds boundingBox =
                            map.getProjection().getVisibleRegion().latLngBounds;
                    if (!suggestionManager.searching.get()) {
                        suggestionManager.runDelayedSearch(
                                myLocation, centerPoint, boundingBox);
                    }
                }else{
                    if (newText.length()==0){
                        int deletedRows = suggestionManager.clearUnsavedSuggestions();
                        Log.d(TAG, "deletedRows: " + deletedRows);
                    }
                    suggestionManager.showSuggestions(newText);
                }
            }
            return true;
        }
    };

    private SearchView.OnSuggestionListener suggestionListener
            = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return true;
        }

        // If the suggestion has a coordinate and a history, produce a marker
        // in the position of that coordinate. Otherwise attempt to resolve it
        // to a gps location in the background.
        @Override
        public boolean onSuggestionClick(int position) {
            // The clicked row position indexes the manager's suggestion list, which is assumed to
            // match the adapter rows.
            SearchSuggestion suggestion = suggestionManager.suggestions.get(position);
            // A suggestion with no coordinates or a history of 0 is resolved in the background
            // while a coordinates dialog is shown. Only suggestions that already have coordinates
            // and history are placed at once.
            if (suggestion.getCoordinates() == null
                    || suggestion.getSuggestionHistory() == 0){
                suggestionManager.showCoordinatesDialog();
                new SuggestionResolveTask().execute(suggestion);
            } else {
                if (suggestion.getSuggestionHistory() == 0){
                    suggestion.setSuggestionHistory(1);
                    database.updateSuggestion(suggestion);
                }
                findCustomer(suggestion.getCoordinates(), suggestion.getSuggestionName());
                // suppressIconify is set around the two collapsing calls so the query change they
                // cause is ignored by onQueryTextChange. It is cleared again right after.
                suggestionManager.suppressIconify  = true;
                searchView.setIconified(true);
                searchView.setIconified(true);
                suggestionManager.suppressIconify  = false;
            }
            return true;
        }
    };

    private View.OnFocusChangeListener focusListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the search field gains focus, the suggestions are refreshed for the text
            // already typed. The query is captured before the runnable is posted to the UI thread.
            if (hasFocus) {
                SearchView view = (SearchView) v;
                final String query = view.getQuery().toString();
                Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        suggestionManager.updateSuggestions(query);
                    }
                };
                postToUi(updateRunnable);
            }
        }
    };

    private SearchView.OnCloseListener closeListener
            = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Restores the collapsed layout: wrap-content width, no padding, and the advertise
            // text and save button visible again. Returning false lets SearchView go on with its
            // default close handling.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            searchView.setPadding(0, 0, 0, 0);
            searchView.setLayoutParams(layoutParams);
            advertiseView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            // Suggestions that were never saved are deleted on close; the deleted row count is
            // logged.
            int deletedRows = database.clearUnsavedSuggestions();
            Log.i(TAG, "onClose - deletedRows: " + deletedRows);
            return false;
        }
    };

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_add_destination);
        application = (PrirotorApplication) getApplication();
        // The map has to exist before later steps, because attachMapListeners runs inside initMap.
        setupActionBar();
        initMap();

        // Fetched after initMap but before setupSearch, which builds the SuggestionSearchManager
        // on this database.
        database = ApplicationDatabase.getInstance(this.getApplicationContext());

        zoomPlusButton = (ImageButton) findViewById(AppResources.IdRes.zoomPlus);
        zoomMinusButton = (ImageButton) findViewById(AppResources.IdRes.zoomMinus);
        zoomPlusButton.setOnClickListener(zoomListener);
        zoomMinusButton.setOnClickListener(zoomListener);
        saveButton = (ImageButton) findViewById(AppResources.IdRes.saveCoordinates);
        saveButton.setOnClickListener(saveListener);

        // Defaults to false, so an intent without this extra opens the multi-location mode.
        singleDestination = getIntent().getBooleanExtra("addSingleDestination", false);
        if (singleDestination){
            // Without an application location the screen starts empty.
            PrirotorLocation loc = (application.getLocation() != null) ? application.getLocation().clone() : null;
            if (loc != null) {
                locations.add(loc);
            }
            showTipIfNeeded();
        }else{
            // Multi mode starts with both application locations cleared; onResume later reads them
            // again after the details screen returns.
            application.setLocation(null);
            application.setSecondaryLocation(null);
        }

        setupSearch();
        setupAdvertise();
    }

    @Override
    protected void onPause() {
        // unregister from the otto event bus
        EventBus.getInstance().unregister(this);

        // the next map screen opens where this one is left
        CameraPosition camera = map.getCameraPosition();
        // Camera centre and zoom are stored as floats. refreshMarkers reads them back when there
        // are no locations, defaulting to (0, 0) at zoom 1.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("lastLat", (float) camera.target.latitude)
                .putFloat("lastLon", (float) camera.target.longitude).putFloat("lastZoom", camera.zoom).apply();

        // close the database when not using it
        database.close();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // send this to the event bus to receive events
        EventBus.getInstance().register(this);
        // In multi mode, after returning to this screen, the entry equal to the application's
        // location is removed and the secondary location is appended. This only happens when the
        // list is not empty.
        if (!singleDestination){
            if (locations.size() > 0){
                if (application.getLocation() != null){
                    locations.remove(application.getLocation());
                }
                if (application.getSecondaryLocation() != null){
                    locations.add(application.getSecondaryLocation());
                }
            }
        }
        // Markers are redrawn only when Play Services is available; otherwise the map is left as
        // it is and the Play Services error dialog is shown.
        if (isPlayServicesAvailable()){
            map.setMyLocationEnabled(true);
            refreshMarkers();
        }else{
            GooglePlayServicesUtil.getErrorDialog(playServicesStatus,
                    this, 0).show();
        }
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart () {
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
        // Multi mode clears both application locations when the screen is destroyed. Single mode
        // leaves them as set, so the secondary location chosen on save stays available after this
        // screen.
        if (!singleDestination){
            application.setLocation(null);
            application.setSecondaryLocation(null);
        }
        // Cancels any tip crouton still queued, such as the one from showTipIfNeeded.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In single mode, back asks for confirmation first; the answer returns through the bus
        // under the tag "goBackTag".
        if (singleDestination){
            dialog = YesNoDialogFragment.newInstance(AppResources.StringRes.goBackDialogTitle, AppResources.StringRes.goBackDialogMessage, "goBackTag");
            dialog.show(getSupportFragmentManager(), "goBackTag");
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the answers of both Yes/No dialogs. Result 1 makes the secondary location the
     * unedited application location and leaves through super.onBackPressed, which skips this
     * class's confirmation override. Result 0 dismisses the dialog held in the field. Other
     * results and tags are ignored.
     */
    @Subscribe
    public void onGoBackToLocationDetailsActivity(ActionEvent event){
        if (event != null){
            if ("goBackTag".equals(event.tag)) {
                if (1 == event.result) {
                    application.setSecondaryLocation(application.getLocation());
                    super.onBackPressed();
                } else if (event.result == 0) {
                    dialog.dismiss();
                }
            }else if ("saveWithNoLocationTag".equals(event.tag)){
                if (1 == event.result) {
                    application.setSecondaryLocation(application.getLocation());
                    super.onBackPressed();
                } else if (event.result == 0) {
                    dialog.dismiss();
                }
            }
        }
    }

    // Checks Google Play Services Avaiability
    public boolean isPlayServicesAvailable(){
        // Queries the availability status from the application context and stores it in
        // playServicesStatus.
        playServicesStatus =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                        getApplicationContext());
        // The raw status is kept for the error dialog in onResume.
        return playServicesStatus == ConnectionResult.SUCCESS;
    }

    /**
     * Configure the action bar.
     */
    private void setupActionBar() {
        // All action bar display options are turned off and the bar itself is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().hide();
    }

    // Safely check references to map and assign it
    private void initMap(){
        // getMap can return null while the fragment's map is not ready; in that case no listeners
        // are attached and map stays null.
        if (map == null) {
            map = ((SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(AppResources.IdRes.map)).getMap();
            if (map != null){ // ... b/c map could be null still
                attachMapListeners(); // attach the click and change listeners
            }
        }
    }

    private void attachMapListeners(){
        // The built-in zoom controls are off because the layout provides its own zoom buttons; the
        // my-location button stays on.
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        map.setOnMapLongClickListener(mapLongClickListener);

        // The my-location layer is fed by the location source from LocationSourceFactory instead
        // of the map's default provider.
        map.setLocationSource(LocationSourceFactory.getInstance(this));

        map.setOnInfoWindowClickListener(infoWindowListener);

        map.setOnMarkerDragListener(markerDragListener);

        map.setOnMarkerClickListener(markerClickListener);
    }

    private void showTipIfNeeded(){
        // The key "crouton_key_2" is read with a default of false, so the drag tip appears until
        // that preference becomes true. The same key is passed to CroutonTips.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("crouton_key_2", false)) {
            CroutonTips.showCrouton(
                    this, "crouton_key_2",
                    "Tip: Long-click on marker to drag\nthe location"
                        , null)
                    .show();
        }
    }

    /**
     * Redraws from locations after clearing the map. One location in multi mode gets a titled
     * marker and a bounds zoom. One location in single mode gets a draggable marker, and the
     * camera jumps to it at zoom 14. In single mode the marker object is not stored, so a drag
     * hands its marker back to locations. Several locations zoom to fit all of them, and only
     * multi mode adds their markers.
     */
    private void refreshMarkers(){
        int locationsCount = locations.size();
        if(locationsCount > 0){
            map.clear();
            if(locationsCount == 1){
                final PrirotorLocation singleLocation = locations.get(0);
                if (!singleDestination) {
                    singleLocation.setMarker(addMarker(singleLocation.getCoordinates(), singleLocation.getAddress()));
                    zoomToBounds();
                }else{
                    MarkerOptions options = createMarkerOptions(singleLocation.getAddress());
                    options.position(singleLocation.getCoordinates());
                    map.addMarker(options);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(singleLocation.getCoordinates(), 14f));
                }
            }else{
                if (!singleDestination) {
                    for (PrirotorLocation l : locations) {
                        l.setMarker(addMarker(l.getCoordinates(), l.getAddress()));
                    }
                }
                zoomToBounds();
            }

        }else{
            // move camera to the last known position
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // With no locations, the camera returns to where onPause left it.
            double lat = prefs.getFloat("lastLat", 0f);
            double lon = prefs.getFloat("lastLon", 0f);
            float zoom = prefs.getFloat("lastZoom", 1.0f);
            LatLng latLng = new LatLng(lat, lon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Fits the camera to every location's coordinates with 100 px of padding. A single location
     * gives a bounds with one point, and the camera centres on it.
     */
    private void zoomToBounds(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (PrirotorLocation l : locations) {
            builder.include(l.getCoordinates());
        }
        LatLngBounds bounds = builder.build();
        int padding = 100;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cameraUpdate);
    }

    // Activate and set up the search deal
    private void setupSearch(){
        // The searchable configuration is looked up for this activity's component name.
        SearchManager settings =
                (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = settings.getSearchableInfo(this.getComponentName());
        // The SuggestionSearchManager owns the suggestions list and adapter; the SearchView below
        // is wired to its adapter and to the listeners defined above.
        suggestionManager = new SuggestionSearchManager(this, database);
        searchView = (SearchView) findViewById(AppResources.IdRes.searchBar);
        searchView.setSearchableInfo(info);
        searchView.setSuggestionsAdapter(suggestionManager.suggestionsAdapter);
        searchView.setOnSearchClickListener(searchOpenListener);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSuggestionListener(suggestionListener);
        searchView.setOnQueryTextFocusChangeListener(focusListener);
        searchView.setOnCloseListener(closeListener);
    }

    /**
     * The advertise text acts as a second way to open the search bar. It uses the same single-mode
     * check and the same full-width layout as searchOpenListener, then expands the bar itself with
     * setIconified(false).
     */
    private void setupAdvertise(){
        advertiseView = (TextView) findViewById(AppResources.IdRes.advertiseTextView);
        advertiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleDestination && locations.size() == 1){
                    Toast.makeText(AddDestinationActivity.this, "Destination already exist\nEdit its position and save", Toast.LENGTH_SHORT).show();
                } else {
                    advertiseView.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    searchView.setLayoutParams(layoutParams);
                    searchView.setPadding(0, 7, 0, 1);
                    searchView.setIconified(false);
                }
            }
        });
    }

    /**
     * Runs the runnable on the main thread, as Android requires for touching views.
     */
    private void postToUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Subscribe
    public void receiveMarkerInteractionResponse(MarkerInteractionEvent event){
        String action = event.action;
        if (getResources().getString(AppResources.StringRes.delete).equals(action)) // delete
        {
            map.clear();
            locations.clear();
        }
    }

    @Override
    public CustomerInterface findCustomer(LatLng position, String name){
        PrirotorLocation customer = new PrirotorLocation(position);

        Marker marker = addMarker(customer.getCoordinates(), name);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14f));

        customer.setMarker(marker);
        customer.setAddress(name);
        long id = database.insertRow("location", customer.toContentValues());
        customer.setDatabaseID(id);
        locations.add(customer);
        return customer;
    }

    /**
     * Creates the marker from the mode-dependent options, placed at the given position.
     */
    private Marker addMarker(LatLng position, String title){
        MarkerOptions options = createMarkerOptions(title);
        return map.addMarker(options.position(position));
    }

    /**
     * The marker is always blue. Single mode makes it draggable and gives it no title. Multi mode
     * titles it "Edit details" with the address as the snippet, so its info window opens the
     * details screen.
     */
    private MarkerOptions createMarkerOptions(String title){
        MarkerOptions options = createIconOptions(markerBlue);
        if (this.singleDestination){
            options .draggable(true);
        }else {
            options.title("Edit details");
            options.snippet(title);
        }
        return options;
    }

    /**
     * The icon is the markerBlue resource with empty text drawn over it by BitmapText.
     */
    private MarkerOptions createIconOptions(int icon){
        Bitmap bitmap = BitmapText.drawTextOnBitmap(getResources(), icon, "");
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Subscribe
    public void onReceiveQueryIntermediateSuggestions(IntermediateSuggestionsEvent event){
        String currentQuery = searchView.getQuery().toString();
        Location myLocation = null;
        if (map.isMyLocationEnabled()) {
            myLocation = map.getMyLocation();
        }
        final LatLng centerPoint = map.getCameraPosition().target;
        suggestionManager.onIntermediateSuggestions(event, currentQuery,
                myLocation, centerPoint);
    }

    @Subscribe
    public void onReceiveQuerySubmitSuggestions(QuerySubmitSuggestionsEvent event){
        Location myLocation = null;
        if (map.isMyLocationEnabled()) {
            myLocation = map.getMyLocation();
        }
        final LatLng centerPoint = map.getCameraPosition().target;
        suggestionManager.onSubmitSuggestions(event,
                myLocation, centerPoint);
    }

    @Subscribe
    public void onReceiveSuggestionCompletedWithCoordinates(SuggestionCompletedEvent event){
        suggestionManager.onSuggestionSelected(event);
    }

    @Subscribe
    public void onReceiveAdditionalSearchSuggestions(AdditionalSearchSuggestionsEvent event){
        final String currentQuery = searchView.getQuery().toString();
        suggestionManager.onAdditionalSuggestions(event, currentQuery);
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }
}
