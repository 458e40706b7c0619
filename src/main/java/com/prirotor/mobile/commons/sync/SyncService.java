/*
 * Hands the platform the binder of one SyncAdapter that every instance of the service shares;
 * onCreate builds it under LOCK on the first call only.
 */
package com.prirotor.mobile.commons.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	private static final Object LOCK = new Object();
	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		synchronized (LOCK) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), false);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
