/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: the part of the world the
 * map shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
