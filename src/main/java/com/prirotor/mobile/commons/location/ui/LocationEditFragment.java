/*
 * A form screen for one PrirotorLocation: populateFields copies the location into the views and
 * saveFieldsToLocation copies the views back into the same object. A save-and-exit event runs
 * FormValidator first; on success the location is updated or inserted through the content resolver
 * and the activity finishes. The current-location button waits for one device fix, fills the
 * coordinates, then runs a suggestion search whose first result fills the address. Select on map
 * opens a map screen whose result replaces the coordinates and address. Refreshable listeners are
 * refreshed once the view exists and are removed on detach.
 */
package com.prirotor.mobile.commons.location.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.activity.AddSingleDestinationActivity;
import com.prirotor.mobile.commons.events.ActionEvent;
import com.prirotor.mobile.commons.fragments.StoredRouteFragment;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.providers.ProviderUris;
import com.prirotor.mobile.commons.search.SuggestionSearchTask;
import com.prirotor.mobile.commons.util.UiUtils;
import com.prirotor.mobile.commons.views.dialog.LocationWaitDialogFragment;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.acra.ACRA;

/**
 * Edits one PrirotorLocation; the form writes back into that object, so callers that pass it in see
 * the changes.
 */
public class LocationEditFragment
        extends StoredRouteFragment {

    private View rootView;

    /**
     * NameValidator checks this field during live validation and again when save-and-exit calls
     * FormValidator.validate.
     */
    @Custom(value = NameValidator.class)
    private EditText editLocationName;
    private EditText editLocationCity;
    private EditText editLocationState;
    private EditText editLocationPostalCode;
    private EditText editContactName;
    private EditText editContactNumber;
    private EditText editServiceTime;
    private EditText editLocationNotes;

    private TextView latitudeText;
    private TextView longitudeText;

    private EditText editLocationAddress;
    private Button selectOnMapButton;
    private Button getCurrentLocationButton;
    private PrirotorLocation location;
    private boolean shouldSave = true;

    //keeps track of all listeners waiting for an update
    private List<Refreshable> listeners = new ArrayList<Refreshable>();

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View root = inflator.inflate(AppResources.LayoutRes.fragment_location_details, container, false);
        rootView = root;
        Bundle args = getArguments();
        // With no arguments, location keeps any value given earlier through setLocation; pager
        // pages other than the first get no arguments.
        if (args != null) {
            location = args.getParcelable("key_args_location");
        }
        // initViews ends by calling populateFields, so location must already be set at this point
        // for the form to show it.
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners added before the view existed were not refreshed by addListener, so they are
        // refreshed here.
        for (Refreshable listener : listeners) {
            listener.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FormValidator.startLiveValidation(this, new SimpleErrorPopupCallback(getActivity()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The loop walks a copy because removeListener changes listeners; removing from the list
        // being iterated would throw ConcurrentModificationException.
        for (Refreshable listener : new ArrayList<Refreshable>(listeners)) {
            removeListener(listener);
        }
    }

    /**
     * rootView is set only in onCreateView, so this must not run before the view is created.
     */
    public void disableEditing() {
        //disable editing
        setEnabledRecursively(rootView, false);
    }

    public void refreshFields() {
        // Until the view exists the field references are null, so populating would fail; the call
        // is dropped rather than queued.
        if(!isViewAttached()) {
            return;
        }
        //refresh the fields
        populateFields();
    }

    private void initViews(View root) {
        editLocationName = (EditText) root.findViewById(AppResources.IdRes.locationName);
        editLocationCity = (EditText) root.findViewById(AppResources.IdRes.editLocationCity);
        editLocationState = (EditText) root.findViewById(AppResources.IdRes.editLocationState);
        editLocationPostalCode = (EditText) root.findViewById(AppResources.IdRes.editLocationPostalCode);
        editContactName = (EditText) root.findViewById(AppResources.IdRes.editContactName);
        editContactNumber = (EditText) root.findViewById(AppResources.IdRes.editContactNumber);
        editServiceTime = (EditText) root.findViewById(AppResources.IdRes.editServiceTime);
        editLocationNotes = (EditText) root.findViewById(AppResources.IdRes.editLocationNotes);

        latitudeText = (TextView) root.findViewById(AppResources.IdRes.TextViewLatitude);
        longitudeText = (TextView) root.findViewById(AppResources.IdRes.TextViewLongitude);
        editLocationAddress = (EditText) root.findViewById(AppResources.IdRes.editLocationAddress);
        selectOnMapButton = (Button) root.findViewById(AppResources.IdRes.btnSelectOnMap);
        getCurrentLocationButton = (Button) root.findViewById(AppResources.IdRes.btnGetCurrentLocation);
        selectOnMapButton.setOnClickListener(selectOnMapClickListener);
        getCurrentLocationButton.setOnClickListener(getLocationClickListener);
        populateFields();
    }

    /**
     * Does nothing when location is null. Coordinates use seven decimals with any comma turned
     * into a dot, so locales with a decimal comma still give text that Double.parseDouble reads
     * back, e.g. "12,3456789" becomes "12.3456789".
     */
    private void populateFields() {
        if (location != null) {
            editLocationAddress.setText(location.getAddress());
            editLocationName.setText(location.getAlias());
            editLocationCity.setText(location.getCity());
            editLocationState.setText(location.getStateRegion());
            editLocationPostalCode.setText(location.getPostalCode());
            editContactName.setText(location.getContactName());
            editContactNumber.setText(location.getContactNumber());
            editServiceTime.setText(location.getServiceTime());
            // When coordinates are null, the latitude and longitude views keep whatever text they
            // already had.
            if (location.getCoordinates() != null) {
                latitudeText.setText(String.format("%.7f", location.getCoordinates().latitude).replace(",", "."));
                longitudeText.setText(String.format("%.7f", location.getCoordinates().longitude).replace(",", "."));
            }
            editLocationNotes.setText(location.getNotes());
        }
    }

    private void saveFieldsToLocation() {
        if (location != null) {
            location.setAddress(editLocationAddress.getText().toString());
            location.setAlias(editLocationName.getText().toString());
            location.setCity(editLocationCity.getText().toString());
            location.setStateRegion(editLocationState.getText().toString());
            location.setPostalCode(editLocationPostalCode.getText().toString());
            location.setContactName(editContactName.getText().toString());
            location.setContactNumber(editContactNumber.getText().toString());
            location.setServiceTime(editServiceTime.getText().toString());
            // Coordinates are written back only when neither view shows the not-set label; any
            // other text must parse as a double, e.g. "12.3456789", or parseDouble throws
            // NumberFormatException.
            String notSetLabel = getString(AppResources.StringRes.latitudeLongitudeValueNotSet);
            String latitudeString = latitudeText.getText().toString();
            String longitudeString = longitudeText.getText().toString();
            if (!latitudeString.equals(notSetLabel) && !longitudeString.equals(notSetLabel)) {
                double latitude = Double.parseDouble(latitudeString);
                double longitude = Double.parseDouble(longitudeString);
                location.setCoordinates(new LatLng(latitude, longitude));
            }
            location.setNotes(editLocationNotes.getText().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Live validation started in onActivityCreated is stopped here, before the superclass
        // handles the stop.
        FormValidator.stopLiveValidation(this);

        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copying the form into location first means the parcelled state holds unsaved edits, and
        // it also changes the shared location object.
        saveFieldsToLocation();
        outState.putParcelable("key_save_location", location);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onReceiveCancelEditEvent(LocationUiEvents.CancelEditEvent event) {
        shouldSave = false;
        showCanceledToast();
        getActivity().finish();
    }

    @Subscribe
    public void onReceiveSaveAndExitEvent(LocationUiEvents.SaveAndExitEvent event) {
        // When validation fails, the callback shows the errors and nothing is saved; the activity
        // stays open.
        if (FormValidator.validate(this, new SimpleErrorPopupCallback(getActivity(), true))) {
            saveLocation();
            getActivity().finish();
        }
    }

    private void showCanceledToast() {
        Toast.makeText(getActivity(), AppResources.StringRes.canceled, Toast.LENGTH_SHORT).show();
    }

    private void saveLocation() {
        final Context ctx = getActivity();
        // A null location cannot be stored, so only an error toast is shown.
        if (location == null) {
            Toast.makeText(ctx, AppResources.StringRes.unknown_error, Toast.LENGTH_SHORT).show();
        } else {
            saveFieldsToLocation();
            // The flags are updated and the location is marked dirty before toContentValues, so
            // the written values carry both changes.
            location.updateFlags(2);
            location.setDirty();
            String notSetLabel = getString(AppResources.StringRes.latitudeLongitudeValueNotSet);
            if (!latitudeText.getText().equals(notSetLabel) && longitudeText.getText().equals(notSetLabel)) {
            }
            ContentValues values = location.toContentValues();
            // A database ID of -1 means the row does not exist yet, so it is inserted; otherwise
            // the existing row is matched by UUID and updated.
            if (location.getDatabaseID() != -1) {
                ctx.getContentResolver().update(ProviderUris.LocationUris.CONTENT_URI, values, "l_location_uuid=?", new String[]{
                        location.getUuid()
                });
            } else {
                ctx.getContentResolver().insert(ProviderUris.LocationUris.CONTENT_URI, values);
            }
            Toast.makeText(ctx, AppResources.StringRes.saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the whole tree depth first, so every nested child is disabled along with its
     * container.
     */
    private static void setEnabledRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursively(group.getChildAt(i), enabled);
            }
        }
    }

    public PrirotorLocation getLocation() {
        return location;
    }

    /**
     * Setting a location after the view exists does not update the form until refreshFields is
     * called.
     */
    public void setLocation(PrirotorLocation location) {
        this.location = location;
    }

    /**
     * Device's current location
     */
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

        @Override
        public void onLocationChanged(Location location) {
            //got a location
            LatLng coords = new LatLng(location.getLatitude(), location.getLongitude());
            // The parameter location shadows the field, so the field is reached through
            // LocationEditFragment.this.
            LocationEditFragment.this.location.setCoordinates(coords);
            // Concatenation uses Double.toString, which always writes a dot as the decimal
            // separator, so saveFieldsToLocation can parse the text back.
            latitudeText.setText(location.getLatitude() + "");
            longitudeText.setText(location.getLongitude() + "");
            dismissWaitDialog();
            // Updates are removed after the first fix, so each button press yields one coordinate.
            LocationSourceFactory.getInstance(getActivity()).removeUpdates(locationListener);
            LocationSourceFactory.getInstance(getActivity()).stop();
            // A reverse search on the new coordinates runs in the background; searchListener
            // receives the result.
            SuggestionSearchTask task = new SuggestionSearchTask(getActivity());
            task.setListener(searchListener);
            task.execute(coords);
        }
    };


    /**
     * Called when the "Get current location" button is clicked
     */
    private View.OnClickListener getLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocationSourceFactory.getInstance(getActivity()).clear();
            LocationSourceFactory.getInstance(getActivity()).requestUpdates(locationListener);
            // The wait dialog is tagged "tagWaitForLocationDialog", which dismissWaitDialog and
            // onDialogEventReceived use to find it or its events.
            showWaitDialog();
        }
    };

    /**
     * Called when the dialog is cancelled
     */
    @Subscribe
    public void onDialogEventReceived(ActionEvent event) {
        // Only events from the wait dialog's tag are handled, and only type 0 stops location
        // updates; all other events are ignored.
        if (null != event && "tagWaitForLocationDialog".equals(event.tag)) {
            if (event.type == 0) {
                LocationSourceFactory.getInstance(getActivity()).removeUpdates(locationListener);
                LocationSourceFactory.getInstance(getActivity()).stop();
            }
        }
    }

    private void showWaitDialog() {
        DialogFragment newFragment = LocationWaitDialogFragment.newInstance(AppResources.StringRes.waitForLocationDialogMessage, "tagWaitForLocationDialog");
        newFragment.setCancelable(true);
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(newFragment, "tagWaitForLocationDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    private void dismissWaitDialog() {
        // If the dialog is already gone, for example after the user cancelled it, the lookup
        // returns null and nothing happens.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("tagWaitForLocationDialog");
        if (null != fragment && fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in selectOnMapClickListener.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (null != data) {
                    PrirotorLocation selectedLocation = data.getParcelableExtra("EXTRA_LOCATION_DATA");
                    this.location.setCoordinates(selectedLocation.getCoordinates());
                    this.location.setAddress(selectedLocation.getAddress());
                    // populateFields rewrites every field from location, so text typed since the
                    // last saveFieldsToLocation is replaced by the location's stored values.
                    populateFields();
                }
            }
        }
    }

    protected SuggestionSearchTask.SearchFinishedListener searchListener = new SuggestionSearchTask.SearchFinishedListener() {
        @Override
        public void onSearchFinished(SuggestionSearchTask task) {
            List<SearchSuggestion> suggestions = null;
            try {
                // The task has finished, so get returns without blocking; on an exception the
                // error is reported silently and suggestions stays null.
                suggestions = task.get();
            } catch (InterruptedException e1) {
                ACRA.getErrorReporter().handleSilentException(e1);
            } catch (ExecutionException e1) {
                ACRA.getErrorReporter().handleSilentException(e1);
            }
            // A null list from a failed search and an empty list both lead to the no-results
            // toast.
            if (suggestions == null || suggestions.size() == 0) {
                //show the No results message
                String noResultsText = getResources().getString(AppResources.StringRes.no_results);
                Toast.makeText(getActivity(), noResultsText, Toast.LENGTH_SHORT).show();
            } else {
                //display the name of the first result
                editLocationAddress.setText(suggestions.get(0).getSuggestionName());
            }
        }
    };

    /**
     * Called when the "Select on map" button is clicked
     */
    private View.OnClickListener selectOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AddSingleDestinationActivity.class);
            // The current location is passed so the map screen can start from it; the result comes
            // back in onActivityResult.
            intent.putExtra("EXTRA_LOCATION_DATA", location);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Listens to the validator events
     */
    private final IValidationCallback validationListener = new IValidationCallback() {
        @Override
        public void validationComplete(boolean validationSuccessfull, List<FormValidator.ValidationFail> results, List<View> failedViews) {
        }
    };

    public static class NameValidator
            extends BaseValidator<String> {

        @Override
        public boolean validate(Annotation annotation, String value) {
            // The value must not be blank according to UiUtils and must keep a character after
            // trimming, so "  " fails and " Depot " passes.
            return !UiUtils.isBlank(value) && value.trim().length() != 0;
        }

        @Override
        public String getMessage(Context ctx, Annotation annotation, String originalOrTransformedValue) {
            return ctx.getString(AppResources.StringRes.location_name_required);
        }

    }

    /**
     * A class that can be reloaded if certain data changes
     */
    public interface Refreshable {
        public void refresh();
    }

    /**
     * Adds a listener to the list of listeners to be notified of new data
     */
    public void addListener(Refreshable listener) {
        // Adding a listener that is already in the list does nothing, so no listener is refreshed
        // twice for one add.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // Without a view, the refresh waits until onViewCreated.
            if (isViewAttached()) {
                listener.refresh();
            }
        }
    }

    /**
     * Removes listener from the listeners list
     */
    public void removeListener(Refreshable listener) {
        listeners.remove(listener);
    }

    /**
     * Checks whether this fragment's view is available.
     */
    public boolean isViewAttached() {
        // getView is non-null only between onCreateView and the destruction of the view, so this
        // also reports whether the form fields exist.
        return getView() != null;
    }

}
