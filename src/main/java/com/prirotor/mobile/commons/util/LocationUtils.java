/*
 * Converts an Android Location into a maps LatLng with the same latitude and longitude.
 */
package com.prirotor.mobile.commons.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * 
 * Location utils class
 */
public class LocationUtils {

    public static LatLng toLatLng(final Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

}
