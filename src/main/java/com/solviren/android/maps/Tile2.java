package com.solviren.android.maps;

/**
 * A geographic box given by its corners.
 */
class Tile2 {
    GeoPoint upperLeft;
    GeoPoint lowerRight;
}
