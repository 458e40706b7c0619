/*
 * Content provider that exposes the route, location and route_location tables through content
 * URIs. Each call matches the URI to a code: query builds its SelectionBuilder with buildQuery,
 * which also handles per-route and joined views, while update and delete use buildQueryForUri,
 * which knows only the three whole-table URIs. Writes notify observers of the given URI, and query
 * registers its cursor on that URI so those notices reach it. applyBatch runs a list of operations
 * in one transaction, and deleting the base URI removes the whole database file.
 */
package com.prirotor.mobile.commons.providers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.storage.LocalDatabase;
import com.prirotor.mobile.commons.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.List;

import roboguice.content.RoboContentProvider;

public class DatabaseProvider extends RoboContentProvider {

	/**
	 * Injected, but replaced by the shared ApplicationDatabase instance once the database has been
	 * deleted.
	 */
	@Inject protected LocalDatabase storage;
	protected final UriMatcher uriMatcher = createUriMatcher();

	/*
	 * Match codes: 100 routes, 101 route by id, 102 route by uuid, 103 stops of a route,
	 * 104 locations of a route, 110 locations, 120 route stops.
	 */
	protected UriMatcher createUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String auth = "com.prirotor.mobile.apps.mysmartroute";
		matcher.addURI(auth, "routes", 100);
		matcher.addURI(auth, "routes/uuid/*", 102);
		matcher.addURI(auth, "routes/*", 101);
		matcher.addURI(auth, "routes/*/stops", 103);
		matcher.addURI(auth, "routes/*/locations", 104);
		matcher.addURI(auth, "route_stops", 120);

		matcher.addURI(auth, "locations", 110);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		return true;
	}

	/**
	 * Builds a query based on the query URI. Used by
	 * {@link #query(Uri, String[], String, String[], String)}.
	 *
	 * @param uri   URI to query.
	 * @param match URI pattern match, from {@link #uriMatcher}.
	 */
	protected SelectionBuilder buildQuery(Uri uri, int match) {
		final SelectionBuilder builder = new SelectionBuilder();
		switch(match) {
			case 100:
				// Reuses buildQueryForUri, which matches the URI again and selects the whole route
				// table.
				return buildQueryForUri(uri);

			case 101: {
				String lookupId = ProviderUris.RouteUris.getRouteId(uri);
				return builder.setTable("route").mapColumn("_id", "route").where("_id=?", new String[]{lookupId});
			}

			case 102: {
				List<String> parts = uri.getPathSegments();
				// The segments are routes, uuid and the value, so index 2 holds the UUID.
				String uuidId = parts.get(2);
				return builder.setTable("route").mapColumn("r_route_uuid", "route").where("r_route_uuid=?", new String[]{uuidId});
			}

			case 103: {
				// The segment after routes is compared with route.r_route_uuid, not with a row id;
				// the WHERE and ORDER BY travel inside the table text, with this value as their
				// argument.
				final String routeUuidId = uri.getPathSegments().get(1);
				return builder.tableWithArgs("route_location join route ON route_location.rl_route_uuid = route.r_route_uuid "
						+ "WHERE route.r_route_uuid = ? ORDER BY route_location.rl_sequence ASC", routeUuidId);
			}

			case 104: {
				// Here the segment is a route row id, matched against rl.id_route in the join
				// condition, with stops ordered by rl_sequence.
				final String routeIdStr = uri.getPathSegments().get(1);
				return builder.tableWithArgs("location l join route_location rl " +
						"ON rl.id_location = l._id " +
						"AND rl.id_route = ? " +
						"ORDER BY rl.rl_sequence ASC", routeIdStr);
			}

			case 120:
				return builder.setTable("route_location");

			case 110:
				return builder.setTable("location");

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Builds a selection on the whole table that the URI names. Used for update and delete.
	 */
	protected SelectionBuilder buildQueryForUri(Uri uri) {
		final SelectionBuilder builder = new SelectionBuilder();
		// Item and per-route URIs such as routes/5 fall to the default and throw, so updates and
		// deletes must name a whole table and narrow it with a selection.
		int match = uriMatcher.match(uri);

		switch(match) {
			case 100:
				return builder.setTable("route");

			case 110:
				return builder.setTable("location");

			case 120:
				return builder.setTable("route_location");

			default:
				throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
		}
	}

	@Override public String getType(Uri uri) {
		// Only the three collection URIs have a type; item URIs throw.
		switch(uriMatcher.match(uri)) {

			case 100: return "vnd.android.cursor.dir/vnd.mysmartroute.route";
			case 110: return "vnd.android.cursor.dir/vnd.mysmartroute.location";
			case 120: return "vnd.android.cursor.dir/vnd.mysmartroute.route_stops";

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.v("DatabaseProvider", "insert(uri=" + uri + ", values=" + values.toString() + ")");
		final SQLiteDatabase db = storage.getWritableDatabase();
		final int match = uriMatcher.match(uri);
		Uri result;
		switch(match) {

			case 100: {
				// insertOrThrow raises SQLException on a failed insert instead of returning -1, so
				// no notice is sent and no URI is returned.
				long id = db.insertOrThrow("route", null, values);
				notifyChange(uri);
				// The new row id gives an item URI, so id 7 yields routes/7 under the base URI.
				result = ProviderUris.RouteUris.uriForRoute(String.valueOf(id));
				break;
			}

			case 110: {
				long id = db.insertOrThrow("location", null, values);
				notifyChange(uri);
				result = ProviderUris.LocationUris.uriForLocation(String.valueOf(id));
				break;
			}

			case 120: {
				long id = db.insertOrThrow("route_location", null, values);
				notifyChange(uri);
				result = ProviderUris.RouteStopUris.uriForRouteStop(String.valueOf(id));
				break;
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result;
		// The base URI, or any URI equal to it, takes this branch and deletes the database.
		if(ProviderUris.BASE_URI.equals(uri)) {
			deleteDatabase();
			notifyChange(uri);
			// Reports one row, whatever the database held.
			result = 1;
		} else {
			final SQLiteDatabase db = storage.getWritableDatabase();
			final SelectionBuilder builder = buildQueryForUri(uri);
			// The caller's selection and arguments narrow the table, and the return value is the
			// number of rows deleted.
			result = builder.where(selection, selectionArgs).delete(db);
			Log.d("DatabaseProvider", builder.toString());
			notifyChange(uri);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.v("DatabaseProvider", "update(uri=" + uri + ", values=" + values.toString() + ")");
		final SQLiteDatabase db = storage.getWritableDatabase();
		final SelectionBuilder builder = buildQueryForUri(uri);
		// Returns the number of rows changed; observers of the URI are notified even when that
		// number is zero.
		int retVal = builder.where(selection, selectionArgs).update(db, values);
		notifyChange(uri);
		return retVal;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final SQLiteDatabase db = storage.getWritableDatabase();
		db.beginTransaction();
		try {
			final int size = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[size];
			// Each operation calls back into this provider's insert, update or delete and can
			// refer by index to results earlier in the array.
			for(int i = 0; i < size; i++) results[i] = operations.get(i).apply(this, results, i);
			// Reached only if no operation threw; otherwise the transaction ends without being
			// marked successful, so SQLite rolls it back and the exception propagates.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		final SQLiteDatabase db = storage.getReadableDatabase();
		final SelectionBuilder builder = buildQuery(uri, uriMatcher.match(uri));
		// Any non-empty distinct parameter, such as ?distinct=1, asks for a DISTINCT query.
		final boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));
		Cursor cursor = builder.where(selection, selectionArgs)
				.query(db, distinct, projection, sortOrder, null);
		Context context = getContext();
		// Registering the URI lets cursor users see the notifyChange calls that writes to the same
		// URI make.
		if(null != context) cursor.setNotificationUri(context.getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Notifies the system that the given {@link Uri} has changed.
	 */
	protected void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Closes the database, deletes its file and takes the shared instance again.
	 */
	private void deleteDatabase() {
		// The order matters: the old handle is closed before the file is deleted and the shared
		// instance is fetched again.
		storage.close();
		Context context = getContext();
		storage.deleteDatabase(context);
		storage = ApplicationDatabase.getInstance(getContext());
	}

}
