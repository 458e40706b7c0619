/*
 * Shows an ongoing sync notification and, when the sync ends, removes it and records the end time
 * in the default shared preferences, which getLastUpdated reads back. start and stop use the same
 * notification id, so stop cancels what start posted.
 */
package com.prirotor.mobile.commons.views.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.prirotor.mobile.commons.AppResources;

import java.util.TimeZone;

/**
 * The ongoing notification shown while a sync runs, and the time the last sync ended.
 */
public class SyncProgress {
	private static final int NOTIFICATION_ID = 15;
	private static final String LAST_UPDATED_KEY = "com.mysmartroute.sync.last_updated";

	public static void start(Context context) {
		// Progress 0 of 0 with indeterminate set shows a bar without a known end, and ongoing
		// keeps the notification from being swiped away.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(context.getString(AppResources.StringRes.synchronization))
				.setProgress(0, 0, true)
				.setOngoing(true);
		getManager(context).notify(NOTIFICATION_ID, builder.build());
	}

	public static void stop(Context context) {
		getManager(context).cancel(NOTIFICATION_ID);
		// commit writes synchronously, so the time is stored by the time stop returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(LAST_UPDATED_KEY, System.currentTimeMillis()).commit();
	}

	/**
	 * The time the last sync ended, 0 when none has.
	 */
	public static long getLastUpdated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_UPDATED_KEY, 0L);
	}

	public static TimeZone getTimeZone(Context context) {
		return TimeZone.getDefault();
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
