/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: a change of the camera,
 * made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this change, on a map view of the given size. Bounds are fitted inside the
     * view less the padding on each side.
     */
    CameraPosition apply(CameraPosition camera, int width, int height) {
        LatLng newTarget = target != null ? target : camera.target;
        float newZoom = Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom;
        if (bounds != null) {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            newTarget = Projection.fromWorld((west + east) / 2, (north + south) / 2);
            double fit = Math.min((width - 2.0 * padding) / (east - west), (height - 2.0 * padding) / (south - north));
            newZoom = (float) (Math.log(fit) / Math.log(2));
        }
        return new CameraPosition(newTarget, newZoom > MAX_ZOOM ? MAX_ZOOM : newZoom >= MIN_ZOOM ? newZoom : MIN_ZOOM);
    }
}
