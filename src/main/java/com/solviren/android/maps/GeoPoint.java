/*
 * An immutable point stored in degrees; the int constructor converts from microdegrees through
 * GeoUtils, and the E6 getters convert back.
 */
package com.solviren.android.maps;

/**
 * A geographic point in degrees, that the projections also read in microdegrees (E6).
 */
public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this(GeoUtils.fromE6(latitudeE6), GeoUtils.fromE6(longitudeE6));
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Rounds to the nearest microdegree, so 52.5200004 degrees gives 52520000.
     */
    public int getLatitudeE6() {
        return GeoUtils.toE6(getLatitude());
    }

    public int getLongitudeE6() {
        return GeoUtils.toE6(getLongitude());
    }
}
