package com.solviren.android.maps;

/**
 * A geographic box given by its corners.
 */
class Tile2 {
    GeoPoint2 upperLeft;
    GeoPoint2 lowerRight;
}
