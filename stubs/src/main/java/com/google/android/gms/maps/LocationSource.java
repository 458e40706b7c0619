/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: what feeds the map the
 * device's position while its my-location layer is on.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
