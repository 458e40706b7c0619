/*
 * Runs route calculations for the screen that owns it and reports the outcome both in the UI and
 * to the caller's RouteCallback. Each entry point ends in startRouting. It checks the stop limit,
 * may put the device's last location first, shows a progress dialog and sends a RouteRequest whose
 * answers go to providerCallback. That callback hides the dialog, then either stores the
 * directions on the RouteHolder singleton's current route or shows an error dialog, and only then
 * tells the caller. RouteHolder is the shared state that these methods read and write.
 */
package com.prirotor.mobile.commons.routing;

import android.app.AlertDialog;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.solviren.android.maps.GeoPoint;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.app.RoutingApplication;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteDirections;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteInfo;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.views.dialog.ProgressDialogFragment;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

import retrofit.RetrofitError;

/**
 * Provides access to Routing API
 *
 */
public class RouteController {
    /**
     * Caller's listener; every providerCallback branch notifies it last, after the dialogs and
     * RouteHolder have been updated.
     */
    private RouteCallback callback;

    /**
     * Given to every RouteRequest in place of the caller's callback, so progress and error
     * handling happen here before the caller is told.
     */
    private final RouteCallback providerCallback = new RouteCallback() {
        @Override
        public void onSuccess(RouteInfo result) {
            hideProgress();
            // Stored before callback.onSuccess so the caller already finds the new directions on
            // RouteHolder's current route.
            applyResult(result);
            callback.onSuccess(result);
        }

        @Override
        public void onRetrofitError(RetrofitError error) {
            hideProgress();

            // displaying default errors
            String display = error.getMessage();
            // Network failures show the localized connectivity hint instead of the raw Retrofit
            // message.
            if (error.isNetworkError()) {
                display = activity.getString(AppResources.StringRes.check_internet_connection);
            }
            showError(display);

            callback.onRetrofitError(error);
        }

        @Override
        public void onFailure(Exception exception) {
            hideProgress();

            // displaying default errors
            String display = exception.getMessage();
            // A failed host lookup is treated like a network error and gets the same connectivity
            // hint.
            if (exception instanceof UnknownHostException) {
                display = activity.getString(AppResources.StringRes.check_internet_connection);
            }
            showError(display);

            callback.onFailure(exception);
        }
    };

    private FragmentActivity activity;
    private RoutePreferences preferences;
    private AccountHelper accountStatus;

    /**
     * Creates new instance of RouteController
     *
     * @param callback object to be notified about events
     */
    public RouteController(RouteCallback callback, FragmentActivity activity) {
        this.callback = callback;
        this.activity = activity;
        // The preferences supply the RoutingOptions for each request, and AccountHelper decides
        // the stop limit in maxStops.
        preferences = new RoutePreferences(activity);
        accountStatus = new AccountHelper(activity);
    }

    /**
     * Performs route calculation request using global RouteHolder currentRoute and destinations
     */
    public void recalculateRoute() {
        // Reuses whatever RouteHolder currently holds; nothing is reloaded.
        startRouting(RouteHolder.getInstance().getDestinations(), RouteHolder.getInstance().currentRoute());
    }

    /**
     * Loads saved route information from given cursors, performs route calculation
     *
     * @param locationsCursor cursor to destinations, null to ignore
     * @param routeCursor     cursor to route details, should correspond only to one route, null to ignore
     */
    public void handleCursors(Cursor locationsCursor, Cursor routeCursor) {
        // Both cursors are needed. If either is null or closed, nothing is loaded and no request
        // is sent, so the caller gets no callback at all.
        if (locationsCursor == null || routeCursor == null
                || locationsCursor.isClosed() || routeCursor.isClosed()) {
            return;
        }

        // Only the first row of the route cursor is read.
        routeCursor.moveToFirst();
        PrirotorRoute currentRoute = PrirotorRoute.fromCursor(routeCursor);
        // patch roundTrip as it's stored globally
        currentRoute.setRoundTrip(RouteHolder.getInstance().currentRoute().isRoundTrip());

        // collecting data
        List<CustomerInterface> destinations = new ArrayList<CustomerInterface>();
        // Rewinds to before the first row so the loop reads every row even if the cursor was
        // already moved.
        locationsCursor.moveToPosition(-1);
        while (locationsCursor.moveToNext()) {
            PrirotorLocation loc = PrirotorLocation.fromCursor(locationsCursor);
            destinations.add(loc);
        }

        // updating holder
        RouteHolder.getInstance().setCurrentRoute(currentRoute);
        // RouteHolder is updated before routing because the stop-limit and single-destination
        // checks in startRouting read RouteHolder, not the list passed in.
        RouteHolder.getInstance().setDestinations(destinations);

        // calculating route
        startRouting(destinations, currentRoute);
    }

    /**
     * Performs route calculation request using provided locations, and configured traveling mode
     *
     * @param destinations list of destinations to perform request, preserves order
     * @param route        instance describing route settings or optimization
     * @see RoutingOptions
     */
    public void startRouting(List<CustomerInterface> destinations, PrirotorRoute route) {
        try {
            // The limit is checked against RouteHolder's destinations. For example, a non-premium
            // account with 16 destinations there gets the alert naming 15, and no request is sent.
            if (exceedsStopLimit()) {
                String display = activity.getString(AppResources.StringRes.alert_max_number_destinations, maxStops());
                showError(display);
            } else {
                // Copied, so prepending the current location does not change the caller's list.
                List<CustomerInterface> stops = new ArrayList<CustomerInterface>(destinations);

                // With exactly one destination in RouteHolder, the device location is added as the
                // start, giving [current, dest]. If no location is known yet, a toast is shown and
                // nothing is sent, so no progress dialog is left open.
                if (!hasSingleDestination() || addCurrentLocation(stops)) {
                    showProgress();
                    RoutingOptions options = preferences.getRoutingOptions();
                    // Round trip comes from the route, not from the stored preferences, and is
                    // written into the options as well as passed to the request.
                    boolean roundTrip = (options.isRoundTrip = route.isRoundTrip());

                    RoutingApplication prirotorApplication = (RoutingApplication) this.activity.getApplication();

                    // dispatching request
                    RouteRequest.create(providerCallback, prirotorApplication)
                            .setOptions(options)
                            .setDestinations(stops)
                            .setRoundTrip(roundTrip)
                            .execute();
                }
            }
        } catch (Exception e) {
            // Any exception while building or dispatching is reported silently and shown as a
            // generic error. The progress dialog is dismissed in case it was already added.
            ACRA.getErrorReporter().handleSilentException(e);
            showError("Error");
            hideProgress();
        }
    }



    /**
     * Inserts the last known location at index 0 of the given list. When no location is available
     * it shows a toast and returns false.
     */
    private boolean addCurrentLocation(List<CustomerInterface> destinations) {
        boolean success = true;

        // adding 'current' destination for route calculation
        Location current = LocationSourceFactory.getInstance(activity).getLastLocation();
        if (current != null) {
            PrirotorLocation loc = new PrirotorLocation(current);
            destinations.add(0, loc);
        } else {
            Toast.makeText(activity, AppResources.StringRes.waiting_for_location, Toast.LENGTH_LONG)
                    .show();
            success = false;
        }
        return success;
    }

    private boolean hasSingleDestination() {
        return RouteHolder.getInstance().getDestinations().size() == 1;
    }

    /**
     * Committed allowing state loss so it does not throw after the activity has saved its state;
     * hideProgress finds the dialog by this tag.
     */
    private void showProgress() {
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstanceWithMessage(AppResources.StringRes.configure_route);
        activity.getSupportFragmentManager().beginTransaction().add(progressDialogFragment, "SimpleProgressDialogFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Dismisses the dialog found under the shared tag, and does nothing if none was shown.
     */
    private void hideProgress() {
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleProgressDialogFragment");
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
    }

    /**
     * Copies shape, mode, distance and duration into a new RouteDirections and attaches it to
     * whichever route is current in RouteHolder when the answer arrives.
     */
    private void applyResult(RouteInfo result) {
        List<GeoPoint> shape = result.getShapePoints();

        RouteDirections data = new RouteDirections();
        data.setPolyLineFromGeoPoints(shape);
        data.setTravelingMode(result.getTravelingMode());
        data.setTotalDistance(result.getTotalDistance());
        data.setTotalDuration(result.getTotalDuration());

        RouteHolder.getInstance().currentRoute()
                .setDirections(data);
    }

    private boolean exceedsStopLimit() {
        boolean exceeds = false;
        // A true config flag disables the limit entirely.
        if (!activity.getResources().getBoolean(AppResources.BoolRes.config_ignore_routing_stops_limit)) {
            int max = maxStops();
            if (RouteHolder.getInstance().getDestinations().size() > max)
                exceeds = true;
        }
        return exceeds;
    }

    private int maxStops() {
        // 150 stops for premium accounts, 15 otherwise.
        return accountStatus.isPremium() ? 150 : 15;
    }

    private void showError(final String message) {
        // Goes through runOnUiThread so both the provider callbacks and startRouting can call it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(AppResources.StringRes.ok, null).create().show();

            }
        });
    }

}
