package com.solviren.android.maps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tile store in memory holding at most a given number of tiles; the least recently used tile
 * goes first. Its methods are synchronized, since the map view reads it while loaders fill it.
 */
class MemoryCache implements TileStore
{
    private final LinkedHashMap<String, Tile> tiles;

    MemoryCache(final int capacity)
    {
        tiles = new LinkedHashMap<String, Tile>(capacity, 0.75f, true)
        {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Tile> eldest)
            {
                return size() > capacity;
            }
        };
    }

    @Override
    public synchronized void put(Tile tile)
    {
        tiles.put(tile.getUrl(), tile);
    }

    @Override
    public synchronized Tile get(Tile tile)
    {
        return tiles.get(tile.getUrl());
    }

    @Override
    public synchronized void remove(Tile tile)
    {
        tiles.remove(tile.getUrl());
    }

    @Override
    public synchronized boolean contains(Tile tile)
    {
        return tiles.containsKey(tile.getUrl());
    }

    @Override
    public synchronized void clear()
    {
        tiles.clear();
    }

    @Override
    public void close()
    {
        clear();
    }
}
