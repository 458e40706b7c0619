/*
 * Stand-in for Google Play services' host program, which no registry serves: the services count
 * as present, so the app's maps (the GoogleMap stand-in) always start.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A plain dialog naming the status, for a status other than SUCCESS. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + errorCode + ").")
                .create();
    }
}
