package com.solviren.android.maps;

import android.os.Message;
import android.util.Log;

/**
 * Logs the map's numbered usage events (taps, panning, network changes, overlay changes).
 */
final class EventLogger {
    private static final String TAG = "com.solviren.android.maps.eventlogger";

    static void log(int event) {
        Log.d(TAG, "event " + event);
    }

    static void log(Message msg) {
        log(msg.what);
    }

    static void logEvent(int event) {
        log(event);
    }
}
