/*
 * Builds and fires Android intents for map navigation and for starting activities. navigateTo
 * reads the RoutePreferences flag and, if it is set, sends a google.navigation URI whose mode
 * letter comes from travelModeCode; when no app handles that URI, or the flag is off,
 * showMapLocation sends a plain geo URI and falls back to a warning dialog. latLngFromIntent reads
 * coordinates back out of geo or maps.google.com http intents. The account helpers put boolean
 * flags in a Bundle and start LoginActivity through launchActivityWithExtras.
 */
package com.prirotor.mobile.commons.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.api.directions.RoutingOptions.TravelingMode;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.authentication.LoginActivity;
import com.prirotor.mobile.commons.prefs.RoutePreferences;

/**
 * Navigation utils class
 */
public class Navigation {

    public static void navigateTo(final double destinationLatitude, final double destinationLongitude,
            final TravelingMode travelMode, final Context context) {
        final RoutePreferences preferences = new RoutePreferences(context);
        boolean navigateToGMap = preferences.useGoogleNavigation();
        if (navigateToGMap) {
            final String mode = travelModeCode(travelMode);
            // For 52.1, 4.3 and Walking this gives google.navigation:q=52.1,4.3&mode=w.
            final String geo = "google.navigation:q=" + destinationLatitude + "," + destinationLongitude + "&mode="
                    + mode;
            final Uri addressUri = Uri.parse(geo);
            final Intent intent = new Intent(Intent.ACTION_VIEW, addressUri);
            // Checking for a resolving activity first avoids ActivityNotFoundException from
            // startActivity; an empty result routes to the plain geo fallback.
            final boolean canNavigate = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
            if (canNavigate) {
                context.startActivity(intent);
            } else {
                showMapLocation(destinationLatitude, destinationLongitude, context);
            }
        } else {
            showMapLocation(destinationLatitude, destinationLongitude, context);
        }
    }

    private static void showMapLocation(final double destinationLatitude, final double destinationLongitude,
            final Context context) {
        final String geo = "geo:" + destinationLatitude + "," + destinationLongitude;
        final Uri addressUri = Uri.parse(geo);
        final Intent intent = new Intent(Intent.ACTION_VIEW, addressUri);
        final boolean canNavigate = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (canNavigate) {
            context.startActivity(intent);
        } else {
            // No installed app can show a geo URI, so the user gets a warning dialog instead of an
            // activity.
            new AlertDialog.Builder(context).setTitle(R.string.warning)
                    .setMessage(R.string.warning_no_mapping_apps).setNeutralButton(R.string.ok, null).create().show();
        }
    }

    /**
     * Maps Walking to w, Cycling to b and Driving to d; any other mode, including null, keeps the
     * default d, and calling equals on the constant means null does not throw.
     */
    public static String travelModeCode(final TravelingMode travelingMode) {
        String mode = "d";
        if (TravelingMode.Walking.equals(travelingMode)) {
            mode = "w";
        } else if (TravelingMode.Cycling.equals(travelingMode)) {
            mode = "b";
        } else if (TravelingMode.Driving.equals(travelingMode)) {
            mode = "d";
        }
        return mode;
    }

    public static LatLng latLngFromIntent(final Intent intent) throws Exception {

        if (intent.getScheme().equals("geo")) {
            final Uri data = intent.getData();

            final String uriString = data.toString();
            // Reads "geo:lat,lng" by splitting on the first ':', then dropping a "?z=10" or
            // "?q=..." part, then splitting on ','.
            final String[] dataString = uriString.split("\\:")[1].split("\\?")[0].split("\\,");
            // A non-numeric part makes Double.valueOf throw NumberFormatException, which leaves
            // the method unchecked instead of as the Exception below.
            return new LatLng(Double.valueOf(dataString[0]), Double.valueOf(dataString[1]));
        } else if (intent.getScheme().equals("http")) {
            final Uri data = intent.getData();

            // Only host maps.google.com with path /maps or an empty path is accepted; any other
            // http URI falls through to the exception.
            if (data.getHost().equals("maps.google.com")) {

                final String path = data.getPath();
                if (path.equals("/maps") || path.equals("")) {

                    // A q such as x:52.1,4.3 Home is cut at the first space, the text after the
                    // first colon is split on commas, and 52.1 and 4.3 become the LatLng.
                    String queryParameter = data.getQueryParameter("q");
                    if (queryParameter.contains(" ")) {
                        queryParameter = queryParameter.split("\\ ")[0];
                    }
                    final String[] dataString = queryParameter.split("\\:")[1].split("\\,");
                    return new LatLng(Double.valueOf(dataString[0]), Double.valueOf(dataString[1]));

                }
            }
        }
        // Reached for any scheme other than geo or http, and for http URIs that do not match the
        // maps host and path.
        throw new Exception("Cannot parse intent");
    }

    /**
     * Starts LoginActivity with both REGISTER_NEW_ACCOUNT and IS_ADDING_ACCOUNT set true;
     * startAddAccount below sets only IS_ADDING_ACCOUNT.
     */
    public static void startRegisterAccount(final Context context) {
        final Bundle b = new Bundle();
        b.putBoolean("REGISTER_NEW_ACCOUNT", true);
        b.putBoolean("IS_ADDING_ACCOUNT", true);
        launchActivityWithExtras(context, LoginActivity.class, b);
    }

    public static void startAddAccount(final Context context) {
        final Bundle b = new Bundle();
        b.putBoolean("IS_ADDING_ACCOUNT", true);
        launchActivityWithExtras(context, LoginActivity.class, b);
    }

    public static void launchActivity(final Context context, final Class<?> cls) {
        launchActivityWithExtras(context, cls, null);
    }

    /**
     * A null extras bundle starts the activity without extras, which is the path launchActivity
     * takes.
     */
    public static void launchActivityWithExtras(final Context context, final Class<?> cls, final Bundle extras) {
        final Intent i = new Intent(context, cls);
        if (extras != null) {
            i.putExtras(extras);
        }
        context.startActivity(i);
    }

    public static void showMessageDialog(final String message, final Context context) {

        // Only a FragmentActivity context shows the dialog; any other context is ignored. Posting
        // through runOnUiThread lets background threads call this.
        if (context instanceof FragmentActivity)
            ((FragmentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setMessage(message).setNeutralButton(R.string.ok, null).create()
                            .show();
                }

            });
    }
}
