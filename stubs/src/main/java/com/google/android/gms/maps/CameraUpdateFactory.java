/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: makes camera changes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1f, null, 0);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1f, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0f, null, 0);
    }

    /** Applied once the map view has a size, when it has none yet. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, 0f, bounds, padding);
    }
}
