/*
 * Two-way sync of locations between the local content provider and the msrApi server, driven by
 * USN values. performSync compares the stored USN and sync time with the server's sync state and,
 * when needed, pulls server changes in chunks through fetchChunks. It then always pushes locally
 * dirty rows through sendDirtyChanges. One SyncCounters object travels through these steps and
 * collects the new USN, sync time, error count and stats. performSync stores the first two in
 * UsnPreferences and copies the stats into the SyncResult.
 */
package com.prirotor.mobile.commons.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.SyncStats;
import android.database.Cursor;
import android.util.Log;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.prefs.UsnPreferences;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.providers.ProviderUris;
import com.prirotor.mobile.commons.sync.mysmartroute.MsrApi;
import com.prirotor.mobile.commons.sync.mysmartroute.MsrLocation;
import com.prirotor.mobile.commons.sync.mysmartroute.SyncChunk;
import com.prirotor.mobile.commons.sync.mysmartroute.SyncStateResponse;
import com.prirotor.mobile.commons.sync.mysmartroute.UpdateLocationResponse;
import com.prirotor.mobile.commons.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class LocationSyncer {
	private Context context;
	private MsrApi msrApi;
	private AccountHelper accountHelper;

	public LocationSyncer(Context context) {
		this.context = context;
		this.accountHelper = new AccountHelper(context);

		// A blank token triggers one invalidate call and one more getAuthToken request whose
		// result is not kept; MsrApi receives accountHelper rather than a token string.
		if (UiUtils.isBlank(accountHelper.getAuthToken())) {
			accountHelper.getAccountManager().invalidateAuthToken("com.mysmartroute.auth", "");
			// renew auth token
			accountHelper.getAuthToken();
		}

		this.msrApi = new MsrApi(accountHelper);
	}

	public void performSync(SyncResult result) {
		boolean performSync = false;
		long serverUSN = -1;
		long currentUSN = UsnPreferences.getLastUpdateCount(context);
		long lastSyncTime = UsnPreferences.getLastSyncTime(context);
		boolean fullSync = (lastSyncTime == 0);

		final SyncStateResponse state = msrApi.getSyncState();

		// An authentication failure invalidates the cached token so that AccountManager no longer
		// hands it out; this run skips fetching but still pushes dirty rows below.
		if (!state.isValid() && (UiUtils.isNotEmpty(state.message) && state.message.equals("Failed to authenticate token."))) {
			final String token = accountHelper.getAuthToken();
			accountHelper.getAccountManager().invalidateAuthToken("com.mysmartroute.auth", token);
		}

		// perform sync counters
		SyncCounters counters = new SyncCounters();
		counters.lastSyncTime = lastSyncTime;
		counters.usn = currentUSN;

		if (state.isValid()) {
			SyncStateResponse.SyncState data = state.data;

			// Cases with stored USN 120 and sync time 500: fullSyncBefore 600 forces a fetch from
			// USN 0; fullSyncBefore 400 with updateCount 120 skips fetching; updateCount 130
			// fetches changes after 120. A stored time of 0 is already a full sync.
			if (data.fullSyncBefore > lastSyncTime) {
				Log.d("LocationsSyncHelper", "Perform full sync");
				fullSync = true;
				performSync = true;
			} else if (data.updateCount == currentUSN) {
				Log.d("LocationsSyncHelper", "No changes, skip to send changes, server USN: " + data.updateCount);
				performSync = false;
			} else {
				Log.d("LocationsSyncHelper", "Perform incremental sync");
				performSync = true;
			}

			// Starting after USN 0 returns every server record; the fullSync test below also
			// fetches on a first run whose server count happens to match.
			serverUSN = fullSync ? 0 : currentUSN;

			if (performSync || fullSync) {
				counters = fetchChunks(counters, serverUSN, 50);
			}
		}

		// flush all dirty changes
		counters = sendDirtyChanges(counters);

		// With USN 0 stored, the next run fetches every change after USN 0 whenever the server
		// count is not 0.
		if (counters.errorCount > 0) { // mark for next iteration
			counters.usn = 0;
		}

		// The sync time changes only when fetchChunks reaches its last chunk, while the USN can
		// also change through pushes or the error reset above.
		if (counters.lastSyncTime != lastSyncTime) { // update
			UsnPreferences.setLastSyncTime(context, counters.lastSyncTime);
		}

		if (counters.usn != currentUSN) { // update usn
			UsnPreferences.setLastUpdateCount(context, counters.usn);
		}

		Log.d("LocationsSyncHelper", "syncStats: " + counters.stats);
		result.stats.numInserts = counters.stats.numInserts;
		result.stats.numUpdates = counters.stats.numUpdates;
		result.stats.numDeletes = counters.stats.numDeletes;
		result.stats.numEntries = counters.stats.numEntries;
		result.stats.numConflictDetectedExceptions = counters.stats.numConflictDetectedExceptions;
	}

	/**
	 * Pages through server changes after afterUsn, maxCount records at a time, and applies each
	 * chunk's writes in their own batch before it asks for the next chunk. An exception from the
	 * API leaves the loop before the last chunk, so neither the new USN nor the new sync time is
	 * set.
	 */
	private SyncCounters fetchChunks(SyncCounters counters, long afterUsn, int maxCount) {
		boolean again = true;

		do {
			Log.d("LocationsSyncHelper", "afterUSN: " + afterUsn);

			SyncChunk chunk = msrApi.getSyncChunk(afterUsn, maxCount).data;
			// Taken before afterUsn moves on: with afterUsn 120 and chunkHighUSN 170, it collects
			// clean local rows with USN 121 to 170.
			List<String> changedRecordsSet = getUuidsChangedSince(afterUsn, chunk.chunkHighUSN);

			if (chunk.chunkHighUSN == 0) { // last chunk
				again = false;
				counters.usn = chunk.updateCount;
				counters.lastSyncTime = chunk.currentTime;
			} else {
				afterUsn = chunk.chunkHighUSN;
			}

			ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();

			for (MsrLocation location : chunk.locations) {
				boolean hasRecord = false;
				Cursor transientLocation = queryLocationByUuid(location.uuid);

				if (transientLocation != null && transientLocation.getCount() > 0) {
					hasRecord = true;
				}

				if (hasRecord) {
					// Removing the uuid keeps a row the server still returns out of the delete
					// list below.
					changedRecordsSet.remove(location.uuid);
					counters.stats = applyServerUpdate(counters.stats, operationsList, location, transientLocation);
				} else {
					// stats
					counters.stats.numInserts++;
					insertNewLocation(operationsList, location);
				}

				transientLocation.close();
			}

			// Clean local rows in this range that the server did not send are removed, together
			// with their route stops.
			operationsList = deleteMissingLocations(changedRecordsSet, operationsList);
			operationsList = deleteRemovedLocations(operationsList, chunk);
			counters = applyBatchOperations(operationsList, counters);
		} while (again);

		return counters;
	}

	private ArrayList<ContentProviderOperation> deleteMissingLocations(List<String> changedRecordsSet, ArrayList<ContentProviderOperation> operationsList) {
		if (changedRecordsSet.size() > 0) { // delete from db
			for (String transientUUID : changedRecordsSet) {
				// Each uuid gets two deletes: its location row and every route stop row carrying
				// the same uuid.
				operationsList.add(ContentProviderOperation.newDelete(ProviderUris.LocationUris.CONTENT_URI).withSelection("l_location_uuid=?", new String[] { transientUUID }).build());
				operationsList.add(ContentProviderOperation.newDelete(ProviderUris.RouteStopUris.CONTENT_URI).withSelection("rl_location_uuid=?", new String[] { transientUUID }).build());
			}
		}

		return operationsList;
	}

	private ArrayList<ContentProviderOperation> deleteRemovedLocations(ArrayList<ContentProviderOperation> operationsList, SyncChunk chunk) {
		for (final MsrLocation location : chunk.deletedLocations) {
			operationsList.add(ContentProviderOperation.newDelete(ProviderUris.LocationUris.CONTENT_URI).withSelection("l_location_uuid=?", new String[] { location.uuid }).build());
			operationsList.add(ContentProviderOperation.newDelete(ProviderUris.RouteStopUris.CONTENT_URI).withSelection("rl_location_uuid=?", new String[] { location.uuid }).build());
		}

		return operationsList;
	}

	/**
	 * Collects uuids of clean rows with a USN above afterUsn, capped at serverHighUsn when it is
	 * positive; for the last chunk (0) there is no cap. Dirty rows are never candidates, so unsent
	 * edits are not deleted as missing.
	 */
	private List<String> getUuidsChangedSince(long afterUsn, long serverHighUsn) {
		Cursor transientLocation;
		String[] selectionArgsTmp;
		final List<String> changedRecordsSet = new ArrayList<>();
		String selection = "l_dirty = 0 AND l_usn > ?";

		if (serverHighUsn > 0) {
			// Argument order follows the placeholders: afterUsn for l_usn > ? and serverHighUsn
			// for l_usn <= ?.
			selectionArgsTmp = new String[] { String.valueOf(afterUsn), String.valueOf(serverHighUsn) };
			selection = selection + " AND l_usn <= ?";
		} else {
			selectionArgsTmp = new String[] { String.valueOf(afterUsn) };
		}

		final String[] columns = new String[] { "l_location_uuid" };
		final ContentResolver resolver = context.getContentResolver();

		transientLocation = resolver.query(ProviderUris.LocationUris.CONTENT_URI, columns, selection, selectionArgsTmp, null);
		if (transientLocation != null && transientLocation.getCount() > 0) {
			while (transientLocation.moveToNext()) {
				changedRecordsSet.add(transientLocation.getString(transientLocation.getColumnIndex("l_location_uuid")));
			}
		}

		if (transientLocation != null && !transientLocation.isClosed()) {
			transientLocation.close();
		}

		return changedRecordsSet;
	}

	/**
	 * Sends each row with l_dirty=1 to the server one at a time and collects a local update per
	 * reply into one batch. On success the dirty flag is cleared and the server USN is stored. A
	 * conflict reply marks the row, and a missing-location reply only clears the flag. Any other
	 * reply counts as an error and shows a notification.
	 */
	private SyncCounters sendDirtyChanges(SyncCounters counters) {
		ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
		final Cursor transientLocation = queryDirtyLocations();

		if (transientLocation != null && transientLocation.getCount() > 0) {
			Log.d("LocationsSyncHelper", "-- Sending changes --");
			int count = 0;

			while (transientLocation.moveToNext()) {
				Log.d("LocationsSyncHelper", "Sending change #" + (++count));
				PrirotorLocation prirotorLocation = PrirotorLocation.fromCursor(transientLocation);
				MsrLocation msrLocation = prirotorLocation.toMsrLocation();
				final UpdateLocationResponse response = msrApi.createOrUpdateLocation(msrLocation);

				if (response.isValid()) {
					ContentValues values = new ContentValues();

					// The server may assign a different uuid; the row gets the new one while the
					// update op still selects it by the old uuid.
					if (!msrLocation.uuid.equals(response.data.uuid)) {
						values.put("l_location_uuid", response.data.uuid);
					}

					// Advances only on a reply exactly one higher: at 120, a reply of 121 gives
					// 121, but 125 keeps 120, so the next fetch starts after 120 and covers server
					// changes 121 to 124.
					if (response.data.usn == counters.usn + 1) {
						++counters.usn;
					} else if (response.data.usn > counters.usn + 1) {
						// a USN gap leaves the counter unchanged
					}

					values.put("l_dirty", 0);
					values.put("l_usn", response.data.usn);

					operationsList.add(buildUpdateOp(msrLocation.uuid, values));
					continue;
				} else if (response.message.contains("conflict")) {
					String conflictDetails = PrirotorLocation.CONFLICT_DEFAULT;
					Log.d("LocationsSyncHelper", "Sync conflict detected: " + response.message);

					counters.stats.numConflictDetectedExceptions++;
					if (response.message.equals("conflict_name")) {
						conflictDetails = PrirotorLocation.CONFLICT_NAME;
					}

					// Here the row's own uuid is passed as the conflicting uuid, while the pull
					// path in applyServerUpdate passes the server's uuid.
					operationsList.add(buildConflictOp(conflictDetails, prirotorLocation.getUuid(), prirotorLocation.getUuid()));
					continue;
				} else if (response.message.equals("delete failed: missing location")) {
					ContentValues values = new ContentValues();

					values.put("l_dirty", 0);
					operationsList.add(buildUpdateOp(msrLocation.uuid, values));
					continue;
				}

				++counters.errorCount; // increment error counter

				// check if quota reached
				if (response.message.equals("error_user_max_locations_limit_reached")) {
					UiUtils.showNotification(context, AppResources.DrawableRes.ic_warning_white, 2, context.getString(AppResources.StringRes.sync_error), context.getString(AppResources.StringRes.sync_error_locations_quota_reached));
				} else if (response.message.equals("error_user_daily_locations_limit_reached")) {
					UiUtils.showNotification(context, AppResources.DrawableRes.ic_warning_white, 3, context.getString(AppResources.StringRes.sync_error), context.getString(AppResources.StringRes.sync_error_locations_daily_quota_reached));
				} else { // other errors
					UiUtils.showNotification(context, AppResources.DrawableRes.ic_warning_white, 1, context.getString(AppResources.StringRes.sync_error), response.message);
				}
			}
		}

		if (transientLocation != null) {
			transientLocation.close();
		}

		// A failed batch adds one more error to any counted in the loop.
		return applyBatchOperations(operationsList, counters);
	}

	/* Helpers */

	private ContentProviderOperation buildUpdateOp(final String locationUuid, final ContentValues values) {
		return ContentProviderOperation.newUpdate(ProviderUris.LocationUris.CONTENT_URI).withValues(values).withSelection("l_location_uuid=?", new String[] { locationUuid }).build();
	}

	/**
	 * Sets only the three conflict columns on the row with locationUuid and leaves its other
	 * columns as they are.
	 */
	private ContentProviderOperation buildConflictOp(final String details, final String locationUuid, final String conflictingUuid) {
		final ContentValues values = new ContentValues();

		values.put("l_conflict", 1);
		values.put("l_conflict_details", details);
		values.put("l_conflicting_uuid", conflictingUuid);

		return ContentProviderOperation.newUpdate(ProviderUris.LocationUris.CONTENT_URI).withValues(values).withSelection("l_location_uuid=?", new String[] { locationUuid }).build();
	}

	private Cursor queryDirtyLocations() {
		return context.getContentResolver().query(ProviderUris.LocationUris.CONTENT_URI, null, "l_dirty=1", null, null);
	}

	private Cursor queryLocationByUuid(final String locationUuid) {
		return context.getContentResolver().query(ProviderUris.LocationUris.CONTENT_URI, null, "l_location_uuid=?", new String[] { locationUuid }, null);
	}

	/**
	 * Merges one server record into its existing local row and returns the same stats object. Both
	 * branches need a server USN above the local one. E.g. local 130 and server 140: a clean row
	 * is overwritten, a dirty one is marked conflicting. A server USN of 130 or lower changes
	 * nothing.
	 */
	private SyncStats applyServerUpdate(SyncStats syncStats, ArrayList<ContentProviderOperation> operationsList, MsrLocation msrLoc, Cursor localLoc) {
		final String selection = "l_location_uuid=?";

		// The cursor from queryLocationByUuid starts before its first row, so it has to be moved
		// before any read.
		localLoc.moveToFirst();
		String uuid = localLoc.getString(localLoc.getColumnIndex("l_location_uuid"));
		int usn = localLoc.getInt(localLoc.getColumnIndex("l_usn"));
		int dirty = localLoc.getInt(localLoc.getColumnIndex("l_dirty"));

		if ((usn != msrLoc.usn || dirty != 0) && (usn != msrLoc.usn || dirty <= 0)) {
			if (msrLoc.usn > usn && dirty == 0) {
				syncStats.numUpdates++; // increment stats
				PrirotorLocation location = PrirotorLocation.fromCursor(localLoc);

				location.updateFromServerObject(msrLoc);

				// first check alias conflict
				if (hasAliasConflict(location.getAlias(), location.getUuid())) {
					// One suffix is added when another row already uses the name, e.g. Home
					// becomes Home(2).
					location.setAlias(location.getAlias() + "(2)");
				}

				location.updateFlags(PrirotorLocation.FLAG_SAVED);

				final ContentValues values = location.toContentValues();
				final ContentProviderOperation op = ContentProviderOperation.newUpdate(ProviderUris.LocationUris.CONTENT_URI).withValues(values).withSelection(selection, new String[] { msrLoc.uuid }).build();

				operationsList.add(op);
			} else if (msrLoc.usn > usn && dirty > 0) {
				syncStats.numConflictDetectedExceptions++; // increment stats
				operationsList.add(buildConflictOp(PrirotorLocation.CONFLICT_DEFAULT, uuid, msrLoc.uuid));
			}
		}

		return syncStats;
	}

	/**
	 * Builds a local row from a server record that has no local match. Dirty is cleared so the
	 * push step does not send it back. It gets the saved flag and the same alias suffix rule that
	 * merges use.
	 */
	private void insertNewLocation(ArrayList<ContentProviderOperation> operationsList, MsrLocation location) {
		PrirotorLocation loc = PrirotorLocation.createNewFromServerObject(location);

		loc.resetDirty();
		loc.updateFlags(PrirotorLocation.FLAG_SAVED);

		// first check alias conflict
		if (hasAliasConflict(loc.getAlias(), loc.getUuid())) {
			loc.setAlias(loc.getAlias() + "(2)");
		}

		ContentValues values = loc.toContentValues();
		ContentProviderOperation op = ContentProviderOperation.newInsert(ProviderUris.LocationUris.CONTENT_URI).withValues(values).build();
		operationsList.add(op);
	}

	/**
	 * Sends the whole list in one applyBatch call and skips the call when the list is empty. Any
	 * exception is reported to ACRA and counts as one error, which leads performSync to store USN
	 * 0.
	 */
	private SyncCounters applyBatchOperations(ArrayList<ContentProviderOperation> processOperationsList, SyncCounters counters) {
		if (processOperationsList.size() > 0) {
			try {
				context.getContentResolver().applyBatch("com.prirotor.mobile.apps.mysmartroute", processOperationsList);
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
				++counters.errorCount; // increment error counter
			}
		}

		return counters;
	}

	/**
	 * Only a row with a different uuid counts, so a row whose own name equals the alias is not a
	 * conflict with itself.
	 */
	private boolean hasAliasConflict(String alias, String uuid) {
		final ContentResolver resolver = context.getContentResolver();
		final String selection = "name=? AND l_location_uuid!=?";
		final Cursor conflictingLocation = resolver.query(ProviderUris.LocationUris.CONTENT_URI, null, selection, new String[] { alias, uuid }, null);

		int conflictingLocationsCount = 0;

		if (conflictingLocation != null && conflictingLocation.getCount() > 0) {
			conflictingLocationsCount = 1;
		}

		conflictingLocation.close();
		return conflictingLocationsCount > 0;
	}

	/**
	 * Shared state for one run: usn and lastSyncTime become the stored values, a nonzero
	 * errorCount resets usn to 0, and stats is copied into the SyncResult.
	 */
	private static class SyncCounters {
		public long usn;
		public long lastSyncTime;
		public int errorCount;
		public SyncStats stats = new SyncStats();
	}
}
