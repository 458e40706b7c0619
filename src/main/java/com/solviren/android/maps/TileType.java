package com.solviren.android.maps;

/**
 * How an engine draws its map.
 */
enum TileType {
    RASTER
}
