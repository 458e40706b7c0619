/*
 * Reads and writes two long values, a last update count and a last sync time, in the app's default
 * shared preferences. Both read as 0 until first written, and each write is committed
 * synchronously.
 */
package com.prirotor.mobile.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UsnPreferences {
	private static final String LAST_SYNC_TIME_KEY = "com.mysmartroute.sync.last_sync_time";
	private static final String LAST_UPDATE_COUNT_KEY = "com.mysmartroute.sync.last_update_count";

	public static long getLastUpdateCount(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getLong(LAST_UPDATE_COUNT_KEY, 0L);
	}

	public static void setLastUpdateCount(Context context, long usnCount) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// commit blocks until the value is written, and its boolean result is not checked.
		prefs.edit().putLong(LAST_UPDATE_COUNT_KEY, usnCount).commit();
	}

	public static long getLastSyncTime(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getLong(LAST_SYNC_TIME_KEY, 0L);
	}

	public static void setLastSyncTime(Context context, long syncTime) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		prefs.edit().putLong(LAST_SYNC_TIME_KEY, syncTime).commit();
	}
}
