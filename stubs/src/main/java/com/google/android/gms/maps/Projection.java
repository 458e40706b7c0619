/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: a Web Mercator projection
 * between the map view's pixels and the world. At zoom z the world is 256 * 2^z pixels wide, and
 * the camera target lies at the middle of the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double centerX, centerY, scale;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        scale = Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    /** x of a longitude in the world at zoom 0, 0 to 256. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * 256.0;
    }

    /** y of a latitude in the world at zoom 0, 0 (north) to 256 (south). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0;
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256.0))));
        return new LatLng(latitude, x / 256.0 * 360.0 - 180.0);
    }

    LatLng at(double x, double y) {
        return fromWorld(centerX + (x - width / 2.0) / scale, centerY + (y - height / 2.0) / scale);
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((worldX(location.longitude) - centerX) * scale + width / 2.0),
                (int) Math.round((worldY(location.latitude) - centerY) * scale + height / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(at(0, height), at(width, 0)));
    }
}
