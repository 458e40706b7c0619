package com.solviren.android.maps;

/**
 * Simple interface for a cache of tiles.
 */
interface Cache
{
    /**
     * Add the tile to the cache.
     * 
     * @param tile to add to the cache
     */
    void put(Tile tile);

    /**
     * Empty the cache.
     */
    void clear();

    void close();

    void trimToSize();

    void flush();
}
