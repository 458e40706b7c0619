package com.solviren.android.maps;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;

/**
 * Implementation of TileStore that combines a memory cache with a db cache.
 * On get(Tile): search in memory cache, then in db cache.
 * On put(Tile): store the tile in both memory and db cache.
 * On remove(Tile): remove the tile from both memory and db cache and recycle its bitmap.
 * Note that the method updateCacheSize can be used to lazily adjust the memMultiplier and trigger the re-sizing of
 * the memory cache when needed.
 */
class TileCache implements TileStore
{
    public enum StorageType {DB,MEMORY,ALL};
    private TileStore memoryCache;
    private TileStore dbCache;

    private int cacheSize = 0;


    /**
     * The Context must be an Activity, since its display size sets the memory cache capacity
     * before the database cache is opened.
     */
    public TileCache(Context ctxt)
    {
        Display disp = ((Activity)ctxt).getWindowManager().getDefaultDisplay();
        updateCacheSize(disp.getHeight(), disp.getWidth());
        dbCache = new DbCache(ctxt, true);
    }

    public TileStore getCache(StorageType storeType)
    {
        // ALL yields this combined store and DB or MEMORY yield one part. A null type matches none
        // of the three, so it is the only input that returns null.
        TileStore cache = this;
        if(StorageType.DB == storeType)
        {
            cache = dbCache;                
        }
        else if(StorageType.MEMORY == storeType)
        {
            cache = memoryCache;
        }
        else if(StorageType.ALL != storeType)
        {
           cache = null;
        }
        return cache;
    }  

    /*
     * Stores the tile in both memory and db cache.
     */
    @Override
    public void put (Tile tile)
    {
        memoryCache.put(tile);        
        dbCache.put(tile);        
    }

    @Override
    public Tile get (Tile tile)
    {
        // A database hit is returned without being copied into the memory cache.
        Tile retTile = memoryCache.get(tile);
        if(null == retTile)
        {
            retTile = dbCache.get(tile);
        }   
        return retTile;
    }

    /* 
     * Removes the tile from both the memory and the db cache, then recycles its bitmap.
     */
    @Override
    public void remove(Tile tile)
    {
        getCache(StorageType.MEMORY).remove(tile);
        getCache(StorageType.DB).remove(tile);
        // The bitmap is recycled only after both stores have dropped the tile, and a bitmap that
        // is already recycled is left alone.
        if(null != tile.getBitmap())
        {
            if(tile.getBitmap().isRecycled())
            {
                // NOOP
            }
            else
            {
                tile.getBitmap().recycle();
            }
        }
    }

    /*
     * Only the memory and persistent caches are checked.
     */
    @Override
    public boolean contains(Tile tile)
    {
        return (getCache(StorageType.MEMORY).contains(tile) || getCache(StorageType.DB).contains(tile) );
    }

    @Override
    public void clear()
    {
        getCache(StorageType.MEMORY).clear();
        getCache(StorageType.DB).clear();
    }

    @Override
    public void close()
    {
        // After close both stores are null, so any later call on this cache throws
        // NullPointerException.
        dbCache.close();
        dbCache = null;
        memoryCache.close();
        memoryCache = null;
    }

    public void updateCacheSize(int height, int width)
    {
        float memMultiplier = 2;
        // The screen is counted in 256-pixel tiles plus a margin of two. For example, 480x800
        // gives w=3 and h=5, so 15 tiles times 2 gives 30. A screen of 1080x1920 gives 6x9=54
        // tiles times 1.1, which is 59.
        int w = (width/256)+ 2;
        int h = (height/256) + 2;
        int defaultTileCount = w * h;
        if(defaultTileCount > 25 && defaultTileCount < 50)
        {
            memMultiplier = 1.5f;
        } 
        else if (defaultTileCount >= 50)
        {
            memMultiplier = 1.1f;
        }
        int calculatedCacheSize = (int) (memMultiplier * defaultTileCount); 
        Log.d("com.solviren.android.maps.tilecacher", "setting cache size to:"  + calculatedCacheSize);
        // The cache only grows. A smaller size is ignored, and growing drops the memory contents
        // while the database keeps its tiles.
        if(calculatedCacheSize > cacheSize)
        {
            synchronized (this)
            {
                Log.d("com.solviren.android.maps.tilecacher", "setting cache size to:"  + calculatedCacheSize);
                cacheSize = calculatedCacheSize;
                // Close the old memory cache and open up a new memory cache
                // that is the appropriate size.  This will lose the contents
                // of the memory cache.
                if(null != memoryCache)
                {
                    memoryCache.close();                    
                }
                memoryCache = new MemoryCache(cacheSize);
            }
        }
    }
}
