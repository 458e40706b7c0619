/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: the map's own controls.
 * The stand-in draws no zoom controls and no my-location button, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
