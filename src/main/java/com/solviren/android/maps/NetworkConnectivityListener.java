/*
 * Keeps a process-wide flag of whether the network is usable, read through isNetworkAvailable.
 * Connectivity broadcasts update it once register has been called. The flag starts true and keeps
 * its last value after unregister. register and unregister each act only when the registration
 * state would change, and a failure in either is logged and swallowed.
 */
package com.solviren.android.maps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Listen for the network connectivity state.
 */
final class NetworkConnectivityListener {

	private Context context;
	private boolean registered;
	private ConnectivityReceiver receiver;
	/**
	 * Static, so every listener instance writes and reads the same flag.
	 */
	private static boolean networkAvailable = true;

	NetworkConnectivityListener(Context context) {
		this.context = context;
		this.receiver = new ConnectivityReceiver();
	}

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void register() {
		if (!registered) {
			try {
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(receiver, filter);
				registered = true;
			} catch (Exception ex) {
				Log.d("mq.maps.networkconnectivitylistener", "Failed to register network connection listener");
			}
		}
	}

	public void unregister() {
		if (registered) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception ex) {
				Log.d("mq.maps.networkconnectivitylistener", "Failed to unregister network connection listener");
			}
			registered = false;
		}
	}

	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// checkPermission returns a negative value when the app lacks ACCESS_NETWORK_STATE. In
			// that case the broadcast's own NetworkInfo decides the state, and if that is missing
			// too the network is taken as available.
			int perm = NetworkConnectivityListener.this.context.getPackageManager().checkPermission(
					android.Manifest.permission.ACCESS_NETWORK_STATE,NetworkConnectivityListener.this.context.getPackageName()	);

			if (perm < 0 && networkInfo != null) {
				if (networkInfo.isConnected()) {
					networkAvailable = true;
					EventLogger.logEvent(61);
				} else {
					networkAvailable = false;
					EventLogger.logEvent(62);
				}
			} else if (perm < 0) {
				networkAvailable = true;
				EventLogger.logEvent(61);
			} else {
				// With the permission, the active network from ConnectivityManager decides
				// instead; if the query throws, the flag is left unchanged.
				try {
					ConnectivityManager cm = (ConnectivityManager)NetworkConnectivityListener.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// With no active network this is null, which counts as offline.
					NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
					if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
						networkAvailable = true;
						EventLogger.logEvent(61);
					} else {
						networkAvailable = false;
						EventLogger.logEvent(62);
					}
				} catch (Exception e) {
					Log.d("mq.maps.networkconnectivitylistener", "Failed to receive the network state; check if your app has " 
							+ android.Manifest.permission.ACCESS_NETWORK_STATE + " permission");
				}
			}
		}
	}
}
