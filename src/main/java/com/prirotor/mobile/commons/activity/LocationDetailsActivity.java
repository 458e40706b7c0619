/*
 * Edits one location record. onCreate loads the record from ApplicationDatabase by the "_id"
 * extra, or starts a blank one, and bindViews fills the widgets from it. Coordinates come from two
 * places: the map screen, whose result is read back from the application object, or a single GPS
 * fix that is followed by an address suggestion search. Dialog answers and location timeouts
 * arrive through the Otto EventBus, which is registered in onResume and unregistered in onPause,
 * so they reach the activity only while it is in front. Saving copies the widgets into the model
 * and then inserts or updates its "location" row.
 */
package com.prirotor.mobile.commons.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Key;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;
import com.prirotor.mobile.commons.events.CheckInOptionEvent;
import com.prirotor.mobile.commons.events.LocationTimeoutEvent;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.search.SuggestionSearchTask;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.dialog.ItemListDialogFragment;
import com.prirotor.mobile.commons.views.dialog.LocationWaitDialogFragment;
import com.prirotor.mobile.commons.views.dialog.MessageDialogFragment;
import com.prirotor.mobile.commons.views.dialog.RetryDialog;
import com.prirotor.mobile.commons.views.dialog.YesNoDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.acra.ACRA;

import roboguice.util.RoboContext;

public class LocationDetailsActivity extends ActionBarActivity implements RoboContext {

    /**
     * Set by setupActionBar; setActionBarTitle reads the custom view from it, so the custom view
     * must be installed before the title is set.
     */
    private ActionBar actionBar;
    private EditText nameEdit;
    private EditText contactNameEdit;
    private EditText contactNumberEdit;
    private EditText serviceTimeEdit;
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView addressView;

    private ApplicationDatabase storage;

    private Button selectOnMapButton;
    private Button currentLocationButton;
    /**
     * Replaced each time showWaitForLocationDialog runs; onLocationChanged dismisses whichever
     * instance is current.
     */
    private LocationWaitDialogFragment waitDialog;

    private PrirotorApplication application;
    /**
     * The model being edited. onActivityResult replaces it wholesale, and populateFields and
     * saveLocation both check it for null.
     */
    private PrirotorLocation location;
    /**
     * Set by textWatcher and never cleared here. Because listeners are attached after the first
     * fill, opening a record leaves it false. Later refills through bindViews or populateFields
     * call setText on watched fields, so they do set it.
     */
    private boolean changed = false;

    /**
     * Attached to the four EditTexts only; addressView is not watched, so picking an address
     * suggestion does not mark the form changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LocationDetailsActivity.this.setChanged(true);
        }
    };

    private View.OnClickListener selectOnMapListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The form is copied into the model and handed to the application before the map
            // screen starts, so the map sees unsaved edits. Request code 1 is not checked on
            // return; onActivityResult looks only at the result code.
            Intent i = new Intent(LocationDetailsActivity.this, AddSingleDestinationActivity.class);
            readFieldsIntoLocation();
            LocationDetailsActivity.this.application.setLocation(location);
            startActivityForResult(i, 1);
        }
    };

    private View.OnClickListener currentLocationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Updates are started, the listener is registered, and then the wait dialog is shown.
            // The listener removes itself after the first fix, so each tap yields one reading.
            LocationSourceFactory.getInstance(LocationDetailsActivity.this).startLocationUpdates();
            LocationSourceFactory.getInstance(LocationDetailsActivity.this).addLocationListener(locationListener);
            showWaitForLocationDialog();
        }
    };

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Only this callback acts; the status and provider callbacks are empty.
        @Override
        public void onLocationChanged(Location location) {
            // The typed text is read into the model with the new coordinates, and bindViews
            // re-renders every field from it.
            final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            readFieldsIntoLocation();
            LocationDetailsActivity.this.location.setCoordinates(position);
            bindViews();
            // The listener is removed and updates are stopped right after the first fix, so later
            // fixes do not overwrite the fields again.
            LocationDetailsActivity.this.waitDialog.dismiss();
            LocationSourceFactory.getInstance(LocationDetailsActivity.this).removeLocationListener(locationListener);
            LocationSourceFactory.getInstance(LocationDetailsActivity.this).stopLocationUpdates();

            // A reverse lookup at the fix; the suggestions come back through searchCallback.
            SuggestionSearchTask searchTask = new SuggestionSearchTask(LocationDetailsActivity.this);
            searchTask.setListener(searchCallback);
            searchTask.execute(position);
        }

    };

    protected SuggestionSearchTask.SearchFinishedListener searchCallback = new SuggestionSearchTask.SearchFinishedListener() {

        @Override
        public void onSearchFinished(SuggestionSearchTask task) {
            List<SearchSuggestion> results = null;
            try {
                // If get() is interrupted or the task fails, results stays null and nothing is
                // shown; the exception is reported silently to ACRA.
                results = task.get();

            } catch (InterruptedException e) {
                ACRA.getErrorReporter().handleSilentException(e);
            } catch (ExecutionException e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }

            if (results != null) {
                // An empty list gives a toast. Otherwise the suggestion names are copied in order
                // into a list dialog that also carries the searched position.
                if (results.size() == 0) {
                    String toastMessage = getResources().getString(R.string.no_results);
                    Toast.makeText(LocationDetailsActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                } else {
                    ItemListDialogFragment itemDialog = new ItemListDialogFragment();
                    String items[] = new String[results.size()];
                    for (int i = 0, len = results.size(); i < len; i++) {
                        items[i] = results.get(i).getSuggestionName();
                    }
                    itemDialog.setItems(items);
                    itemDialog.setLocation(task.getPosition());
                    itemDialog.setListener(choiceListener);

                    // commitAllowingStateLoss lets the dialog be added even if the result arrives
                    // after the activity saved its state, at the cost of the dialog not being
                    // restored.
                    getSupportFragmentManager().beginTransaction().add(itemDialog, "choiceDialog").commitAllowingStateLoss();
                }
            }

        }
    };

    /**
     * Only the address text view changes; the model picks up the choice at the next
     * readFieldsIntoLocation.
     */
    protected ItemListDialogFragment.ItemSelectListener choiceListener = new ItemListDialogFragment.ItemSelectListener() {

        @Override
        public void onItemSelected(DialogFragment dialog) {
            String result = ((ItemListDialogFragment) dialog).getSelectedItem();
            addressView.setText(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        setupActionBar();

        storage = ApplicationDatabase.getInstance(this);
        application = (PrirotorApplication) getApplication();

        // -1 marks "no stored record", and a missing extra also yields -1, so the screen starts a
        // new blank location.
        long locationDatabaseId = getIntent().getLongExtra("_id", -1);
        if (locationDatabaseId != -1) {
            location = storage.getLocation(locationDatabaseId);
        } else {
            location = new PrirotorLocation("", "");
        }

        // bindViews runs before attachListeners so the initial fill does not set the changed flag.
        bindViews();
        attachListeners();
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        // Stops any pending GPS request when leaving, so updates do not keep running in the
        // background.
        LocationSourceFactory.getInstance(this).removeLocationListener(locationListener);
        LocationSourceFactory.getInstance(this).stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        EventBus.getInstance().register(this);
        super.onResume();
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
        super.onDestroy();
        System.out.println("LocationDetailsActivity - onDestroy");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The model is replaced by the application's secondary
        // location, which includes the text fields sent to the map screen. Views are already
        // bound, so only populateFields is needed.
        switch (resultCode) {
            case RESULT_OK:
                location = application.getSecondaryLocation();
                System.out.println("onActivityResult - " + location);
                populateFields();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        // Shows the custom action bar layout that holds the title TextView looked up in
        // setActionBarTitle.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_route);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        setActionBarIcon();
        setActionBarTitle(getString(R.string.location_details_label));
    }

    private void setActionBarIcon() {
        actionBar.setIcon(R.drawable.ic_location_map);
    }

    private void setActionBarTitle(String title) {
        TextView view = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_route_title);
        view.setText(title);
    }

    /**
     * Safe to call again: it looks the widgets up afresh each time and always ends by refilling
     * them from the model.
     */
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.locationName);
        contactNameEdit = (EditText) findViewById(R.id.editContactName);
        contactNumberEdit = (EditText) findViewById(R.id.editContactNumber);
        serviceTimeEdit = (EditText) findViewById(R.id.editServiceTime);
        latitudeView = (TextView) findViewById(R.id.TextViewLatitude);
        longitudeView = (TextView) findViewById(R.id.TextViewLongitude);
        addressView = (TextView) findViewById(R.id.editLocationAddress);

        selectOnMapButton = (Button) findViewById(R.id.btnSelectOnMap);
        currentLocationButton = (Button) findViewById(R.id.btnGetCurrentLocation);

        populateFields();
    }

    /**
     * When the model has no coordinates, the two coordinate views keep their current text, which
     * readFieldsIntoLocation compares with the not-set string.
     */
    private void populateFields() {
        if (location != null) {
            addressView.setText(location.getAddress());
            nameEdit.setText(location.getAlias());
            contactNameEdit.setText(location.getContactName());
            contactNumberEdit.setText(location.getContactNumber());
            serviceTimeEdit.setText(location.getServiceTime());
            if (location.getCoordinates() != null) {

                // Seven decimals keep about centimetre precision; the US locale writes Latin digits
                // and a dot in every locale, so Double.parseDouble can read the text back on save.
                String latitude = String.format(Locale.US, "%.7f", location.getCoordinates().latitude).replace(",", ".");
                // Example: a latitude of 12.5 is written as "12.5000000".
                String longitude = String.format(Locale.US, "%.7f", location.getCoordinates().longitude).replace(",", ".");

                latitudeView.setText(latitude);
                longitudeView.setText(longitude);
            }
        }
    }

    private void attachListeners() {
        nameEdit.addTextChangedListener(textWatcher);
        contactNameEdit.addTextChangedListener(textWatcher);
        contactNumberEdit.addTextChangedListener(textWatcher);
        serviceTimeEdit.addTextChangedListener(textWatcher);

        selectOnMapButton.setOnClickListener(selectOnMapListener);
        currentLocationButton.setOnClickListener(currentLocationListener);
    }

    /**
     * Copies every widget into the model. Coordinates are parsed only when neither view shows the
     * not-set text; otherwise the model keeps its existing coordinates. Text that is neither a
     * number nor that string makes Double.parseDouble throw NumberFormatException.
     */
    private void readFieldsIntoLocation() {
        location.setAddress(addressView.getText().toString());
        location.setAlias(nameEdit.getText().toString());
        location.setContactName(contactNameEdit.getText().toString());
        location.setContactNumber(contactNumberEdit.getText().toString());
        location.setServiceTime(serviceTimeEdit.getText().toString());

        String notSpecifiedText = getString(R.string.latitudeLongitudeValueNotSet);
        String currentLatitudeText = latitudeView.getText().toString();
        String currentLongitudeText = longitudeView.getText().toString();

        if (!currentLatitudeText.equals(notSpecifiedText) && !currentLongitudeText.equals(notSpecifiedText)) {
            double latitude = Double.parseDouble(currentLatitudeText);
            double longitude = Double.parseDouble(currentLongitudeText);
            location.setCoordinates(new LatLng(latitude, longitude));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-visible Save action. Its own click listener returns true, which consumes
        // the click, so onOptionsItemSelected does not receive it.
        MenuItem item = menu.add("Save");
        item.setIcon(R.drawable.ic_content_save);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveLocation();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void saveLocation() {
        if (location != null) {
            readFieldsIntoLocation();
            // Sync markers on the model before it is written.
            location.updateFlags(2);
            location.setDirty();

            // A database id of -1 means the record was never stored, so a new row is inserted;
            // otherwise the existing row with that id is updated.
            if (location.getDatabaseID() != -1) {
                storage.updateRows("location", location.toContentValues(), location.getDatabaseID());
            } else {
                storage.insertRow("location", location.toContentValues());
            }

            Toast.makeText(LocationDetailsActivity.this, "Location saved", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String notSpecifiedText = getString(R.string.latitudeLongitudeValueNotSet);

            if (latitudeView.getText().equals(notSpecifiedText) || longitudeView.getText().equals(notSpecifiedText)) {
                showSaveNoLocationDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger a yes/no dialog; its answer returns through onDialogEventReceived
        // rather than here.
        if (isChanged()) {
            showSaveChangesDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through the same unsaved-changes check as the back key.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showSaveNoLocationDialog() {
        // setCancelable(false) means the message has to be acknowledged through its own button.
        MessageDialogFragment simpleDialog = MessageDialogFragment.newInstance(R.string.dialog_save_title, R.string.dialog_save_when_no_location_message, "saveNoLocationTag");
        simpleDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(simpleDialog, "saveNoLocationTag").commitAllowingStateLoss();
    }

    private void showSaveChangesDialog() {
        // The third argument equals the tag that onDialogEventReceived tests.
        // "SimpleDialogFragment" is only the fragment manager tag.
        YesNoDialogFragment saveDialog = YesNoDialogFragment.newInstance(R.string.dialog_save_title, R.string.dialog_save_message, "saveChangesToLocationTag");
        saveDialog.show(getSupportFragmentManager(), "SimpleDialogFragment");
    }

    private void showWaitForLocationDialog() {
        waitDialog = LocationWaitDialogFragment.newInstance(R.string.waitForLocationDialogMessage, "waitForLocationTag");
        // The dialog is cancellable; a "waitForLocationTag" event with result 0 then removes the
        // listener and stops updates.
        waitDialog.setCancelable(true);
        getSupportFragmentManager().beginTransaction().add(waitDialog, "waitForLocationTag").commitAllowingStateLoss();
    }

    @Subscribe
    public void onDialogEventReceived(ActionEvent event) {
        if (event != null) {
            if ("saveChangesToLocationTag".equals(event.tag)) {
                // Result 1 saves first. The activity finishes for every result on this tag, so any
                // other answer leaves without saving.
                if (1 == event.result) {
                    saveLocation();
                } else if (event.result == 0) {
                    // proceed to go back, leaving the location as is
                }

                finish();
            } else if ("waitForLocationTag".equals(event.tag)) {
                if (event.result == 0) {
                    LocationSourceFactory.getInstance(LocationDetailsActivity.this).removeLocationListener(locationListener);
                    LocationSourceFactory.getInstance(LocationDetailsActivity.this).stopLocationUpdates();
                }
            }
        }

    }

    @Subscribe
    public void onReceiveWaitForLocationFinished(LocationTimeoutEvent locationTimeoutEvent) {
        // A location timeout offers a retry dialog; its choice comes back as a CheckInOptionEvent.
        RetryDialog retryDialog = RetryDialog.newInstance();
        getSupportFragmentManager().beginTransaction().add(retryDialog, "gettingCoordinatesNoResultTag").commitAllowingStateLoss();
    }

    @Subscribe
    public void onReceiveCheckInOptionWhenNoLocation(CheckInOptionEvent event) {
        if ("cancel".equals(event.getOption())) {
            // do nothing
        } else if ("retry".equals(event.getOption())) {
            // "retry" repeats the same three steps as the current-location button; "cancel" and
            // any other option do nothing.
            LocationSourceFactory.getInstance(this).startLocationUpdates();
            LocationSourceFactory.getInstance(this).addLocationListener(locationListener);
            showWaitForLocationDialog();
        }
    }

    /*
     * RoboContext implementation.
     */

    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    /**
     * RoboContext hook: RoboGuice keeps this activity's scoped objects in the map held by
     * scopedObjects.
     */
    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
