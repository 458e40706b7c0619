package com.solviren.android.maps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Tile store in SQLite: one row per tile url holding the tile's PNG image.
 * close() is the helper's own.
 */
class DbCache extends SQLiteOpenHelper implements TileStore
{
    private static final String TABLE = "tiles";
    private static final String WHERE_URL = "url = ?";

    /**
     * @param persistent true keeps the tiles in a database file; false keeps them in memory only
     */
    DbCache(Context context, boolean persistent)
    {
        super(context, persistent ? "tilecache.db" : null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, image BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public void put(Tile tile)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tile.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("url", tile.getUrl());
        values.put("image", out.toByteArray());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the stored image on the given tile and returns it; null if none is stored.
     */
    @Override
    public Tile get(Tile tile)
    {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "image" }, WHERE_URL,
            new String[] { tile.getUrl() }, null, null, null);
        try
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            byte[] image = cursor.getBlob(0);
            tile.setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            return tile.getBitmap() == null ? null : tile;
        }
        finally
        {
            cursor.close();
        }
    }

    @Override
    public void remove(Tile tile)
    {
        getWritableDatabase().delete(TABLE, WHERE_URL, new String[] { tile.getUrl() });
    }

    @Override
    public boolean contains(Tile tile)
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, WHERE_URL, new String[] { tile.getUrl() }) > 0;
    }

    @Override
    public void clear()
    {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
