/*
 * Runs each framework sync request through SyncRunner, wrapped in sync_started and sync_finished
 * broadcasts. Any exception from the run is reported silently to ACRA and logged, so the finish
 * broadcast is still sent.
 */
package com.prirotor.mobile.commons.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import org.acra.ACRA;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	private final Context context;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		notifySyncStarted();
		try {
			// A new SyncRunner is built for every request; account and extras are passed on, but
			// runSync does not read them.
			new SyncRunner(context).runSync(syncResult, account, extras);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			Log.d("SyncAdapter", e.getMessage(), e);
		}

		notifySyncFinished();
	}

	private void notifySyncStarted() {
		Log.v("SyncAdapter", "Sync started");
		Intent intent = new Intent("sync_started");
		getContext().sendBroadcast(intent);
	}

	private void notifySyncFinished() {
		Log.v("SyncAdapter", "Sync finished");
		Intent intent = new Intent("sync_finished");
		getContext().sendBroadcast(intent);
	}
}
