package com.solviren.android.maps;

/**
 * A geographic box given by its corners.
 */
class BoundingBox {
    GeoPoint upperLeft;
    GeoPoint lowerRight;
}
