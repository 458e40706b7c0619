package com.solviren.android.maps;

/**
 * A geographic point that the projections also read in microdegrees (E6).
 */
public class GeoPoint2 extends GeoPoint {

    public GeoPoint2(int latitudeE6, int longitudeE6) {
        super(GeoUtils.fromE6(latitudeE6), GeoUtils.fromE6(longitudeE6));
    }

    public GeoPoint2(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public int getLatitudeE6() {
        return GeoUtils.toE6(getLatitude());
    }

    public int getLongitudeE6() {
        return GeoUtils.toE6(getLongitude());
    }
}
