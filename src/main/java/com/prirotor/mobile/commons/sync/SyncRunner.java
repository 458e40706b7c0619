/*
 * Runs one sync pass: it shows the SyncProgress indicator, calls LocationSyncer.performSync and
 * then hides the indicator. A Retrofit network error becomes a notification asking the user to
 * check the connection, and any other exception goes silently to ACRA.
 */
package com.prirotor.mobile.commons.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.util.UiUtils;
import com.prirotor.mobile.commons.views.notify.SyncProgress;

import org.acra.ACRA;

import retrofit.RetrofitError;

public class SyncRunner {
	private Context context;

	public SyncRunner(Context context) {
		this.context = context;
	}

	public boolean runSync(SyncResult syncResult, @SuppressWarnings("unused") Account account, @SuppressWarnings("unused") Bundle extras) {
		boolean sync = false;
		SyncProgress.start(context);

		// The loop covers a one-item array, so only case 0, the location sync, runs.
		for (final int target : new int[] { 0 }) {
			switch (target) {
			case 0:
				try {
					Log.d("SyncHelper", "Starting customers sync.");
					final LocationSyncer syncer = new LocationSyncer(context);
					syncer.performSync(syncResult);
				} catch (Exception e) {
					if (e instanceof RetrofitError) {
						RetrofitError.Kind kind = ((RetrofitError) e).getKind();
						if (RetrofitError.Kind.NETWORK == kind) {
							UiUtils.showNotification(context, AppResources.DrawableRes.ic_warning_white, 16, context.getString(AppResources.StringRes.sync_error), context.getString(AppResources.StringRes.check_internet_connection));
						} else {
							ACRA.getErrorReporter().handleSilentException(e);
						}
					} else {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}
				break;
			}
		}

		SyncProgress.stop(context);
		return sync;
	}

	/**
	 * A null account is skipped; the manual flag lets the sync run even when automatic sync is
	 * off, and the expedited flag puts it ahead of other queued syncs.
	 */
	public static void requestSync(Account account) {
		if (account != null) {
			final Bundle bundle = new Bundle();
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			ContentResolver.requestSync(account, "com.prirotor.mobile.apps.mysmartroute", bundle);
		}
	}
}
