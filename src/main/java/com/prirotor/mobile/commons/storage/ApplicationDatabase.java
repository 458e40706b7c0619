package com.prirotor.mobile.commons.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.model.PrirotorRouteLocation;
import com.prirotor.mobile.commons.util.EnumFlags;
import com.prirotor.mobile.commons.util.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.acra.ACRA;

/**
 * Lazily created singleton over the "prirotor" SQLite file. Routes, locations, the route_location
 * links between them, GPS positions and search suggestions all live here.
 */
public class ApplicationDatabase extends SQLiteOpenHelper implements LocalDatabase {

	protected static final String DB_TITLE = "ApplicationDatabase";
	
	protected int version;

	private Context context;

	private static final String DATABASE_NAME = "prirotor";
	private static final int DATABASE_VERSION = 3;

	private static ApplicationDatabase instance;

	/**
	 * The first call creates the instance and starts opening the database on a background thread.
	 * That way onCreate or onUpgrade runs off the caller's thread. Later calls return the same
	 * instance, so every caller shares one SQLiteOpenHelper.
	 */
	public static ApplicationDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ApplicationDatabase(context);
			openDatabaseAsync();
		}

		return instance;
	}

	/**
	 * Runs getWritableDatabase once on a new thread to force creation or upgrade of the schema.
	 * Other calls to get a database wait on the helper's own lock while this runs.
	 */
	private static void openDatabaseAsync() {
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				instance.getWritableDatabase();
			}
		});

		loadThread.start();
	}

	private ApplicationDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(DB_TITLE, "Creating database tables, version " + version);

		// Fresh installs get the full version 3 schema here. Any column added by a new upgrade
		// step must also be added to these statements, or new installs will lack it.
		db.execSQL("CREATE TABLE location("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_created INTEGER, latitude TEXT, longitude TEXT, service_time INTEGER, address TEXT, accessed INTEGER, status INTEGER, contact_name TEXT, contact_number TEXT, first_delivery_interval TEXT, second_delivery_interval TEXT, "
				+ "l_location_uuid TEXT, " 
				+ "l_usn INTEGER DEFAULT 0, " 
				+ "l_dirty INTEGER DEFAULT 0, " 
				+ "l_deleted INTEGER, " 
				+ "l_conflict INTEGER DEFAULT 0, "
				+ "l_conflict_details TEXT, " 
				+ "l_conflicting_uuid TEXT, "
				+ "l_city TEXT, "
				+ "l_state TEXT, "
				+ "l_postal_code TEXT, "
				+ "l_notes TEXT);");

		db.execSQL("CREATE TABLE route("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_created INTEGER, accessed INTEGER, status INTEGER, route_json TEXT, round_trip INTEGER, "
				+ "r_route_uuid TEXT, "
				+ "r_user_uuid TEXT, "
				+ "r_sched_start INTEGER, "
				+ "r_sched_end INTEGER, "
				+ "r_start_lat REAL, "
				+ "r_start_lon REAL, "
				+ "r_total_dist INTEGER, "
				+ "r_total_time INTEGER, "
				+ "r_poly TEXT, "
				+ "r_final_stop TEXT, "
				+ "r_dynamic_time INTEGER, "
				+ "r_dynamic_loc INTEGER, "
				+ "r_manual_order INTEGER);");

		db.execSQL("CREATE TABLE route_location("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, id_route INTEGER, id_location INTEGER, "
				+ "rl_stop_uuid TEXT, "
				+ "rl_route_uuid TEXT, "
				+ "rl_location_uuid TEXT, "
				+ "rl_sequence INTEGER, "
				+ "rl_service_time INTEGER, "
				+ "rl_latitude REAL, "
				+ "rl_longitude REAL, "
				+ "rl_note TEXT, "
				+ "rl_phone TEXT, "
				+ "rl_address TEXT);");

		db.execSQL("CREATE TABLE tracking_gpsposition("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, id_route INTEGER, date TEXT, time TEXT, "
				+ "latitude TEXT, longitude TEXT, speed TEXT, heading TEXT);");

		db.execSQL("CREATE TABLE suggestion("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, suggestion_query TEXT, suggestion_name TEXT,"
				+ " suggestion_timestamp TEXT, suggestion_latitude TEXT, suggestion_longitude TEXT, suggestion_history INTEGER, suggestion_google_reference TEXT);");

		Log.d(DB_TITLE, "Database tables successfully created");
	}

	/**
	 * Upgrades one version at a time. The database file is copied aside first. Each step advances
	 * oldVersion only when it succeeds, so a failed step stops the chain. In that case all five
	 * tables are dropped and rebuilt empty, and any saved data is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(DB_TITLE, "onUpgrade oldVersion " + oldVersion + ", newVersion " + newVersion);

		// back up the old database, then upgrade step by step; recreate the tables if a step failed
		if (oldVersion < DATABASE_VERSION) {
			try {
				// backupDatabase is given the package name and uses it to build the path of the live
				// database file. This copy is the only backup made before an upgrade, and a failed
				// copy is logged and ignored.
				backupDatabase(context.getPackageName());
			} catch (Exception exception) {
				Log.d(DB_TITLE, "Cannot create backup", exception);
			}

			if (oldVersion == 1) { // upgrading from DB version 1
				try {
					addUuidColumns(db);
					oldVersion += 1;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			// This is not an else branch, so a database that just went from 1 to 2 continues to 3
			// in the same call.
			if (oldVersion == 2) {
				try {
					addSyncColumns(db);
					oldVersion += 1;
				} catch (Exception exception) {
					Log.d(DB_TITLE, exception.getMessage(), exception);
				}
			}

			// Reached with oldVersion below 3 only if a step above threw.
			if (oldVersion != DATABASE_VERSION) {
				Log.d(DB_TITLE, "Recreating All Tables");
				db.execSQL("DROP TABLE IF EXISTS location");
				db.execSQL("DROP TABLE IF EXISTS route");
				db.execSQL("DROP TABLE IF EXISTS route_location");
				db.execSQL("DROP TABLE IF EXISTS tracking_gpsposition");
				db.execSQL("DROP TABLE IF EXISTS suggestion");

				onCreate(db);
			}
		}
	}

	/**
	 * Upgrades existing database to include fields required by new sync model
	 * 
	 * @param db
	 *            database to upgrade
	 */
	private void addSyncColumns(SQLiteDatabase db) {

		// LOCATION TABLE ///////////////////////////////////////////

		db.execSQL("ALTER TABLE location ADD COLUMN l_usn INTEGER DEFAULT 0;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_dirty INTEGER DEFAULT 0;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_deleted INTEGER;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_conflict INTEGER DEFAULT 0;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_conflict_details TEXT;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_conflicting_uuid TEXT;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_city TEXT;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_state TEXT;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_postal_code TEXT;");

		db.execSQL("ALTER TABLE location ADD COLUMN l_notes TEXT;");

		// now make sure all the previously saved locations get synced to server

		try {
			// Every location that already exists is flagged dirty so the next sync uploads it. The
			// filter "name <> ''" skips rows with an empty name. It also skips rows with a NULL
			// name, because comparing NULL gives NULL in SQL.
			ContentValues values = new ContentValues();
			values.put("l_dirty", 1);

			db.update("location", values, "name <> ''", null);
		} catch (Exception exception) {
			Log.d(DB_TITLE, "Error marking saved locations for sync", exception);
		}

	}

	/*
	 * Upgrades existing database to include the uuid and route detail fields
	 * 
	 * @param db database to upgrade
	 */
	private void addUuidColumns(SQLiteDatabase db) {

		// LOCATION TABLE ///////////////////////////////////////////

		db.execSQL("ALTER TABLE location ADD COLUMN l_location_uuid TEXT;");

		// ROUTE TABLE //////////////////////////////////////////////

		db.execSQL("ALTER TABLE route ADD COLUMN r_route_uuid TEXT;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_user_uuid TEXT;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_sched_start INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_sched_end INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_start_lat REAL;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_start_lon REAL;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_total_dist INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_total_time INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_poly TEXT;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_final_stop TEXT;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_dynamic_time INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_dynamic_loc INTEGER;");

		db.execSQL("ALTER TABLE route ADD COLUMN r_manual_order INTEGER;");

		// ROUTE_LOCATION TABLE //////////////////////////////////////////////

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_stop_uuid TEXT;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_route_uuid TEXT;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_location_uuid TEXT;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_sequence INTEGER;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_service_time INTEGER;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_latitude REAL;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_longitude REAL;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_note TEXT;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_phone TEXT;");

		db.execSQL("ALTER TABLE route_location ADD COLUMN rl_address TEXT;");

		// GENERATE UUIDs FOR LOCATIONS and ROUTES
		Cursor cursor = db.query("location", null, "", null, null, null, null);
		String uuid;
		while (cursor.moveToNext()) {
			uuid = UUID.randomUUID().toString();
			// add uuid to locations table
			ContentValues values = new ContentValues();
			values.put("l_location_uuid", uuid);
			db.update("location", values,
					"_id=" + cursor.getInt(cursor.getColumnIndex("_id")), null);
			// add uuid to route_location table
			values = new ContentValues();
			values.put("rl_location_uuid", uuid);
			db.update("route_location", values, "id_location=?",
					new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) });

		}
		cursor.close();
		cursor = db.query("route", null, "", null, null, null, null);
		while (cursor.moveToNext()) {
			uuid = UUID.randomUUID().toString();
			// add uuid to routes table
			ContentValues values = new ContentValues();
			values.put("r_route_uuid", uuid);
			db.update("route", values,
					"_id=" + cursor.getInt(cursor.getColumnIndex("_id")), null);
			// add uuid to route_location table
			values = new ContentValues();
			values.put("rl_route_uuid", uuid);
			db.update("route_location", values, "id_route=?",
					new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) });
		}
		cursor.close();
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(DB_TITLE, "onDowngrade oldVersion " + oldVersion + ", newVersion " + newVersion);
	}

	/**
	 * Returns the new row id, or -1 if the insert failed. Exceptions are reported to ACRA without
	 * being rethrown, so callers must check for -1.
	 */
	public long insertRow(String tableName, ContentValues contentValues) {
		SQLiteDatabase data = getWritableDatabase();
		data.beginTransaction();
		long id = -1;
		try {
			id = data.insert(tableName, null, contentValues);
			data.setTransactionSuccessful();
		} catch (Exception exception) {
			ACRA.getErrorReporter().handleSilentException(exception);
			return id;
		} finally {
			data.endTransaction();
		}
		return id;
	}

	/**
	 * Get a cursor over the routes that have the NORMAL flag set and the
	 * TEMPORARY flag cleared
	 * 
	 * @return the cursor, moved to its first row
	 */
	public Cursor getSavedRoutesCursor() {
		// Selects routes whose NORMAL bit comparison equals 1 and whose TEMPORARY bit is clear.
		// The cursor returned by queryWhere is already on its first row, and the caller must close
		// it.
		String where = "status & "
				+ EnumFlags.toBitmask(EnumSet.of(PrirotorRoute.PrirotorRouteStatus.NORMAL))
				+ " = 1"
				+ " AND status & "
				+ EnumFlags.toBitmask(EnumSet.of(PrirotorRoute.PrirotorRouteStatus.TEMPORARY))
				+ " = 0";
		return queryWhere("route", where);
	}

	/**
	 * The where string is inserted as raw SQL, so callers must not pass user text in it. The
	 * cursor is moved to its first row before it is returned, and the caller must close it.
	 */
	public Cursor queryWhere(String tableName, String where) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query(tableName, null, where, null, null,
				null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getLocationsCursor(boolean bNeedAlphaSorted) {

		// Always excludes rows with status bit 1 set. When bNeedAlphaSorted is true, it keeps rows
		// with bit 2 set, sorted by name. Otherwise it keeps rows with bit 2 clear, newest first.
		String where = "status & 1 = 0 AND status & 2";

		if (bNeedAlphaSorted) {
			where += " = 2";
		} else {
			where += " = 0";
		}

		// The ORDER BY clause is appended to the selection string. This works only because the
		// query builder places the selection last in the generated SQL and no orderBy argument is
		// passed.
		if (bNeedAlphaSorted) {
			where += " ORDER BY name ASC";
		} else {
			where += " ORDER BY date_created DESC";
		}

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query("location", null, where, null,
				null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	@Override
	public Cursor queryById(String tableName, long id) {
		String where = "_id=?";
		String whereArgs[] = { String.valueOf(id) };
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query(tableName, null, where, whereArgs, null,
				null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Returns the number of rows deleted: 0 when the id is missing or the delete threw. Errors are
	 * reported to ACRA only.
	 */
	public int deleteById(String tableName, long id) {
		String where = "_id=?";
		String whereArgs[] = { String.valueOf(id) };
		int affectedRows = 0;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			affectedRows = database.delete(tableName, where, whereArgs);
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			ACRA.getErrorReporter().handleSilentException(exception);
			return affectedRows;
		} finally {
			database.endTransaction();
		}
		return affectedRows;
	}

	@Override
	public int updateRows(String tableName, ContentValues contentValues,
			long id) {
		String where = "_id=?";
		String whereArgs[] = { String.valueOf(id) };
		int affectedRows = 0;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			affectedRows = database.update(tableName, contentValues, where,
					whereArgs);
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			ACRA.getErrorReporter().handleSilentException(exception);
			return affectedRows;
		} finally {
			database.endTransaction();
		}
		return affectedRows;
	}

	public int updateWhere(String tableName, ContentValues contentValues,
			String where, String whereArgs[]) {
		int affectedRows = 0;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			affectedRows = database.update(tableName, contentValues, where,
					whereArgs);
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			ACRA.getErrorReporter().handleSilentException(exception);
			return affectedRows;
		} finally {
			database.endTransaction();
		}
		return affectedRows;
	}

	/**
	 * Returns the locations linked to a route in stop order (rl_sequence ascending). Returns an
	 * empty list when the route has no stops.
	 */
	public ArrayList<CustomerInterface> getRouteDestinations(long id) {
		String query = "SELECT l.* FROM location l "
				+ " JOIN route_location rl "
				+ " ON l._id = rl.id_location"
				+ " WHERE rl.id_route=? ORDER BY rl.rl_sequence"
				+ " ASC";
		String[] args = { String.valueOf(id) };
		Cursor cursor = getReadableDatabase().rawQuery(query, args);
		ArrayList<CustomerInterface> list = new ArrayList<CustomerInterface>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				list.add(PrirotorLocation.fromCursor(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public ArrayList<PrirotorRouteLocation> getRouteLocations(long id) {
		String queryRoutes = "SELECT * FROM route_location"
				+ " WHERE id_route=? ORDER BY "
				+ "route_location.rl_sequence ASC";
		String args[] = { String.valueOf(id) };
		Cursor cursor = getReadableDatabase().rawQuery(queryRoutes, args);
		ArrayList<PrirotorRouteLocation> list = new ArrayList<PrirotorRouteLocation>();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				list.add(PrirotorRouteLocation.fromCursor(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * get the route_location entries that correspond to a given location
	 * 
	 * @param locationID
	 */

	public ArrayList<PrirotorRouteLocation> getRouteLocationsByLocation(
			long locationID) {
		String queryRoutes = "SELECT * FROM route_location"
				+ " WHERE id_location=?";
		String args[] = { String.valueOf(locationID) };
		Cursor cursor = getReadableDatabase().rawQuery(queryRoutes, args);
		ArrayList<PrirotorRouteLocation> list = new ArrayList<PrirotorRouteLocation>();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				list.add(PrirotorRouteLocation.fromCursor(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public CharSequence saveCurrentRoute() {
		PrirotorRoute route = RouteHolder.getInstance().currentRoute();
		StringBuilder buffer = new StringBuilder();
		route.setStatus(PrirotorRoute.PrirotorRouteStatus.NORMAL);
		long id = insertRow("route", route.toContentValues());
		if (-1 != id) {
			route.setDatabaseID(id);
			updateRouteLocations(id);
			buffer.append(context.getResources().getString(AppResources.string.routeSaved));
		} else {
			buffer.append(context.getResources().getString(AppResources.string.routeNotSaved));

		}
		return buffer.toString();
	}

	/**
	 * This method assumes that the list of destinations in the current route
	 * have all been persisted in the locations table, and that their database
	 * IDs are kept in the {@code CustomerInterface} object. <br>
	 * It changes the list of destinations in the route table associated with
	 * {@code routeID}.
	 * 
	 * @param routeID
	 *            the ID of the route table to update
	 */
	@Override
	public void updateRouteLocations(long routeID) {
		// get the old list of route locations
		List<PrirotorRouteLocation> oldRouteLocations = getRouteLocations(routeID);
		// get the new list of destination locations from the route holder
		List<CustomerInterface> newDestinations = RouteHolder.getInstance().getDestinations();

		int nRouteLocations = oldRouteLocations.size();
		int nDestinations = newDestinations.size();
		
		int nMax = 0;
		if (nDestinations > nRouteLocations) {
			nMax = newDestinations.size();
		} else {
			nMax = oldRouteLocations.size();
		}

		for (int index = 0; index < nMax; index++) {

			if (index < nRouteLocations) { // there is an old route location
											// to compare with
				PrirotorRouteLocation routeLocation = oldRouteLocations.get(index);

				// A missing location row yields an empty cursor. The else branch then removes the
				// orphaned link.
				Cursor locationCursor = queryById("location", routeLocation.locationID);
				if (locationCursor != null && locationCursor.getCount() > 0) {
					// we have located the old location

					PrirotorLocation oldLocation = PrirotorLocation.fromCursor(locationCursor);
					locationCursor.close();
					
					
					//see if we should delete the destination
					if (!newDestinations.contains(oldLocation)) {
						// the location is no longer one of the destinations
						cleanupLocation(routeLocation);
						deleteById("route_location", routeLocation.id);
					}
		
				} else {
					// The location has disappeared.  Delete the route_location
	                locationCursor.close();
	                deleteById("route_location", routeLocation.id );
				}
			}

			//update the order
			if (index < nDestinations) { 
				// The sequence is written to the link row of the new destination at this
				// index, not the old row being visited. This means every destination that
				// is already linked gets its new position; one not linked yet is added first.
				CustomerInterface location = newDestinations.get(index);

				ContentValues values = new ContentValues();
				values.put("rl_sequence", index);
				String where = "id_route=? AND id_location=?";
				String whereArgs[] = { String.valueOf(routeID),
						String.valueOf(location.getDatabaseID()) };
				if (0 == updateWhere("route_location", values, where, whereArgs)) {
					// add the destination as a new location
					addDestinationToRoute(routeID, location);
					whereArgs[1] = String.valueOf(location.getDatabaseID());
					updateWhere("route_location", values, where, whereArgs);
				}
			}
		}
	}
	
	/* 
	 * this method should be called whenever a route_location is to be deleted
	 * 
	 * It will delete the location if necessary
	 */
	public void cleanupLocation(PrirotorRouteLocation routeLocation) {
	
		ArrayList<PrirotorRouteLocation> matchingRL = getRouteLocationsByLocation(routeLocation.locationID);
		if (!UiUtils.isNullOrEmpty( matchingRL ) && (matchingRL.size() == 1)) {
			
			
			// this was the only route that the location was on:
	        // clear its in-route flag, and delete it if it is marked as removed

            Cursor c = queryById("location", routeLocation.locationID);
            try {
                PrirotorLocation location = PrirotorLocation.fromCursor(c);
                // Flag 4 is the on-route bit that addDestinationToRoute sets.
                location.clearFlag(PrirotorLocation.FLAG_IN_ROUTE);
                // A location flagged as removed is deleted once its last route goes. Otherwise
                // only the cleared flag is saved.
                if( location.isRemoved())
                    deleteById( "location", location.getDatabaseID());
                else
                    updateRows("location", location.toContentValues(), location.getDatabaseID());
            } catch( CursorIndexOutOfBoundsException e ) {
                // the location no longer exists, nothing to clean up
                return;
            } finally {
                c.close();
            }
		}
	}
	
	public int deleteRouteLocation(long rlID) {
		return deleteById("route_location", rlID);
	}
	
	/**
	 * A database ID of -1 means the destination has not been stored yet. It is inserted first so
	 * that the link row can reference its id.
	 */
	private void addDestinationToRoute(long routeID, CustomerInterface destination) {
		// ensure the object has a database ID.
		if (-1 == destination.getDatabaseID()) {
			ContentValues locationValues = destination.toContentValues();
			long id = insertRow("location", locationValues);
			destination.setDatabaseID(id);
		}
		// mark the location as on_route
		int oldFlags = destination.getStatus();
		int updatedFlags = oldFlags | CustomerInterface.FLAG_IN_ROUTE;
		// Writes the location only when bit 4 was not already set, which avoids a redundant
		// update.
		if (updatedFlags != oldFlags) {
			destination.setStatus(updatedFlags);
			updateRows("location", destination.toContentValues(), destination.getDatabaseID());
		}

		// create the route-location link
		PrirotorRouteLocation rl = new PrirotorRouteLocation();
		rl.routeID = routeID;
		rl.locationID = destination.getDatabaseID();
		insertRow("route_location", rl.toContentValues());
	}
	
	/**
	 * Updates the route row if its id still exists and inserts a new row otherwise. In both cases
	 * the stop links are then synced to the RouteHolder destinations.
	 */
	public CharSequence updateCurrentRoute() {
		PrirotorRoute route = RouteHolder.getInstance().currentRoute();
		route.setStatus(PrirotorRoute.PrirotorRouteStatus.NORMAL);
		long id = route.getDatabaseID();

		Cursor currentCursor = queryById("route", id);
		if (currentCursor != null && currentCursor.getCount() > 0)
			updateRows("route", route.toContentValues(), id);
		else {
			id = insertRow("route", route.toContentValues());
			route.setDatabaseID(id);
		}
		currentCursor.close();
		updateRouteLocations(id);
		return context.getResources().getString(AppResources.string.routeUpdated);
	}

	/**
	 * this method is called when a route is deleted.
	 * 
	 * It uses cleanupLocation to clean up locations which are on only the route to be deleted 
	 */
	public void deleteRoute(long routeID) {
		// get the old list of route locations
		ArrayList<PrirotorRouteLocation> oldRouteLocations = getRouteLocations(routeID);
		//clean up the associated locations and rl entries
		if ( oldRouteLocations != null && !oldRouteLocations.isEmpty() ) {
            // cleanupLocation must run before the link is deleted, because it expects to find this
            // link as the location's only match.
            for (PrirotorRouteLocation routeLocation : oldRouteLocations) {
                cleanupLocation(routeLocation);
                deleteRouteLocation(routeLocation.id);
            }
        }
        deleteById("route", routeID);

	}

	@Override
	public void deleteDatabase(Context context) {
		// Deletes the whole database file. All tables and data are lost.
		context.deleteDatabase(DATABASE_NAME);

	}


	/**
	 * Copies the database file at /data/<packageName>/databases/prirotor to
	 * "mysmartroute_backup" in the app files directory. Each call overwrites the previous copy. An
	 * IOException only prints a stack trace.
	 */
	@Override
	public void backupDatabase(String packageName) {
		String databasePath = null;
		FileChannel src = null, dst = null;
		File databaseFile = null;
		File backupFile = null;
		File backupDir = context.getFilesDir();
		File dbDir = Environment.getDataDirectory();
		databasePath = "/data/" + packageName + "/databases/" + DATABASE_NAME;
		databaseFile = new File(dbDir, databasePath);
		backupFile = new File(backupDir, "mysmartroute_backup");
		try {
			src = new FileInputStream(databaseFile).getChannel();
			dst = new FileOutputStream(backupFile).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadRoute(long routeID) {
		// Loads the stored route and its ordered destinations into the RouteHolder.
		PrirotorRoute route = getRoute(routeID);
		ArrayList<CustomerInterface> destinations = getRouteDestinations(routeID);
		RouteHolder holder = RouteHolder.getInstance();
		holder.setDestinations(destinations);
		holder.setCurrentRoute(route);
	}

	/**
	 * Fetches route specified by id.
	 * 
	 * @param id
	 *            of the route to fetch
	 *  @return an PrirotorRoute stored in the database specified by id. If id is not valid, an empty PrirotorRoute is returned.
	 */
	public PrirotorRoute getRoute(long id) {
		Cursor c = queryById( "route", id);
		try {
			return PrirotorRoute.fromCursor(c);
		} catch( CursorIndexOutOfBoundsException e ) {
			// queryById leaves an empty cursor when the id is unknown, and fromCursor then
			// throws. An empty route is returned instead.
			return new PrirotorRoute();
		} finally {
			c.close();
		}
	}

	/**
	 * Fetches location specified by id.
	 * 
	 * @param id
	 *            of the location to fetch
	 *  @return an PrirotorLocation stored in the database specified by id. If id is not valid, an empty PrirotorLocation is returned.
	 */
	public PrirotorLocation getLocation(long id) {
		Cursor c = queryById( "location", id);
		try {
			return PrirotorLocation.fromCursor(c);
		} catch( CursorIndexOutOfBoundsException e ) {
			return new PrirotorLocation("","");
		} finally {
			c.close();
		}
	}
	
	public void markLocationDeleted(long id) {
		ArrayList<PrirotorRouteLocation> locationRoutes = getRouteLocationsByLocation(id);
		Cursor cursor = queryById("location", id );
		// No fallback here: an unknown id makes fromCursor throw, and the cursor is not closed in
		// that case.
		PrirotorLocation location = PrirotorLocation.fromCursor(cursor);
		location.clearFlag(PrirotorLocation.FLAG_SAVED);
		location.setDirty();
		location.setDeleted();
		// A location that is on no route gets status 1. One that is still on a route gets 5, which
		// keeps the on-route bit 4 so that cleanupLocation can finish it later.
		if (UiUtils.isNullOrEmpty(locationRoutes)) {
			location.updateFlags(PrirotorLocation.FLAG_REMOVED);
		} else {
			location.updateFlags(PrirotorLocation.FLAG_REMOVED | PrirotorLocation.FLAG_IN_ROUTE);
		}
	
		updateRows("location", location.toContentValues(), id);
        cursor.close();
	}
	
	public boolean routeNameExists(PrirotorRoute route){
		return getRoutesWithSameName(route).size() != 0;
	}

	/**
	 * Return a list of all savedroutes that have the same name as the route passed in. Do not check against route with databaseid contained in route.
	 * 
	 * @param route
	 *            the prirotorRoute parameter to get the list of routes from
	 * @return the list of PrirotorRoutes with the same name
	 */
	public List<PrirotorRoute> getRoutesWithSameName(PrirotorRoute route) {
		// The route's own _id is excluded, so an already saved route does not match itself. A
		// route with id -1 is compared against every saved route.
		StringBuilder where = new StringBuilder();
		where.append("name = ?")
		.append(" AND ")
		.append("_id").append(" != ").append(route.getDatabaseID())
		.append(" AND ").append("status").append(" & ")
		.append(EnumFlags.toBitmask(EnumSet.of(PrirotorRoute.PrirotorRouteStatus.NORMAL))).append(" = 1" );

		Cursor data = getReadableDatabase().query("route", null, where.toString(),
				new String[] { String.valueOf(route.getName()) }, null, null, null);
		ArrayList<PrirotorRoute> routes = new ArrayList<PrirotorRoute>();
		if(data.moveToFirst()){
			while(!data.isAfterLast()){
				routes.add( PrirotorRoute.fromCursor(data) );
				data.moveToNext();
			}
		}
		data.close();
		return routes;

	}


	public long insertSuggestion(String suggestionQuery, String suggestion,
			String latitude, String longitude, int suggestionHistory,
			String suggestionGoogleReference) {
		SQLiteStatement insertStatement = getWritableDatabase()
				.compileStatement(
						"insert into suggestion"
								+ "(suggestion_query, suggestion_name, suggestion_timestamp, "
								+ "suggestion_latitude, suggestion_longitude, suggestion_history, "
								+ "suggestion_google_reference"
								+ ") values (?, ?, ?, ?, ?, ?, ?)");
		insertStatement.clearBindings();
		insertStatement.bindString(1, suggestionQuery);
		insertStatement.bindString(2, suggestion);
		// The timestamp is stored as milliseconds since the epoch in text form.
		// searchHistorySuggestions sorts on this text, which matches numeric order only while all
		// values have the same number of digits.
		insertStatement.bindString(3,
				String.valueOf(new Date().getTime()));
		insertStatement.bindString(4, latitude);
		insertStatement.bindString(5, longitude);
		// A history value of 1 marks a kept suggestion. Rows with 0 are removed by
		// clearUnsavedSuggestions.
		insertStatement.bindLong(6, suggestionHistory);
		insertStatement.bindString(7, suggestionGoogleReference);
		Log.d("ApplicationDatabase", "insertStatement: #query = "
				+ suggestionQuery + " #suggestion= " + suggestion
				+ " #history: " + suggestionHistory);
		try {
			return insertStatement.executeInsert();
		} finally {
			insertStatement.close();
		}
	}
	
	/**
	 * Substring match on both the query and the name. Kept history rows (value 1) sort ahead of
	 * others, and the result is capped at limit rows. The caller must close the cursor.
	 */
	public synchronized Cursor searchSuggestions(String query, int limit) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query("suggestion", new String[] {
				"_id", "suggestion_query", "suggestion_name",
				"suggestion_timestamp", "suggestion_latitude",
				"suggestion_longitude", "suggestion_history", "suggestion_google_reference" }, 
				"suggestion_query LIKE ? OR suggestion_name LIKE ? ", 
				new String[] { "%" + query + "%", "%" + query + "%" },
				null,
				null,
				"suggestion_history DESC", "" + limit);
	}
	
	public synchronized Cursor searchHistorySuggestions(String query, int limit) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query("suggestion", new String[] {
				"_id", "suggestion_query", "suggestion_name",
				"suggestion_timestamp", "suggestion_latitude",
				"suggestion_longitude", "suggestion_history", "suggestion_google_reference" }, 
				"(suggestion_query LIKE ? OR suggestion_name LIKE ? ) AND suggestion_history=1", 
				new String[] { "%" + query + "%", "%" + query + "%" },
				null,
				null,
				"suggestion_timestamp DESC", "" + limit);
	}

	/**
	 * Returns the number of suggestions deleted, that is, those never marked as history.
	 */
	public synchronized int clearUnsavedSuggestions() {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete("suggestion",
				"suggestion_history = ?",
				new String[] { String.valueOf(0) });
	}

	public void updateSuggestion(SearchSuggestion suggestion) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("suggestion_query", suggestion.getSuggestionQuery());
		cv.put("suggestion_name", suggestion.getSuggestionName());
		cv.put("suggestion_timestamp", suggestion.getSuggestionTimestamp());
		cv.put("suggestion_latitude", suggestion.getCoordinates().latitude);
		cv.put("suggestion_longitude", suggestion.getCoordinates().longitude);
		cv.put("suggestion_history", suggestion.getSuggestionHistory());
		cv.put("suggestion_google_reference", suggestion.getGoogleReference());
		// The row is matched on the suggestion's _id, so a suggestion whose id was never stored
		// changes nothing.
		db.update("suggestion", cv, "_id = ?", new String[] { String.valueOf(suggestion.getId()) });
	}
}
