package com.solviren.android.maps;

/**
 * A store of tiles keyed by their url.
 */
interface TileStore
{
    void put(Tile tile);

    /**
     * @return the stored tile with its bitmap, or null if the store lacks it
     */
    Tile get(Tile tile);

    void remove(Tile tile);

    boolean contains(Tile tile);

    void clear();

    void close();
}
