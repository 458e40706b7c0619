/*
 * Declares the database operations that RouteStorage relies on: saving and loading the current
 * route, updating rows by id in a named table and querying by id, plus lifecycle, backup and raw
 * SQLite access. RouteStorage checks for a route row with queryById before it calls updateRows and
 * updateRouteLocations.
 */
package com.prirotor.mobile.commons.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Storage used by route persistence.
 */
public interface LocalDatabase {
	void deleteDatabase(Context context);

	void close();

	CharSequence saveCurrentRoute();

	void backupDatabase(String packageName);

	void loadRoute(long routeId);

	int updateRows(String tableName, ContentValues contentValues, long id);

	Cursor queryById(String tableName, long id);

	void updateRouteLocations(long routeId);

	SQLiteDatabase getWritableDatabase();

	SQLiteDatabase getReadableDatabase();
}
