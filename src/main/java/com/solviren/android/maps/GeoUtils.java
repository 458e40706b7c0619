package com.solviren.android.maps;

/**
 * Conversions between degrees and microdegrees (E6).
 */
final class GeoUtils {

    static int toE6(double degrees) {
        return (int) Math.round(degrees * 1E6);
    }

    static double fromE6(int degreesE6) {
        return degreesE6 / 1E6;
    }
}
