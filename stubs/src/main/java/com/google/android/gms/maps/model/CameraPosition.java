/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: where the camera looks
 * (the point at the middle of the map) and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
