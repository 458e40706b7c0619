package com.prirotor.mobile.commons;

import android.database.Cursor;

import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Setup shared by the location screens' tests: stored locations, and waiting for background work.
 */
public final class LocationData {

    public static ApplicationDatabase db() {
        return ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a location with the given status flags (2 = saved) and returns its id. */
    public static long store(String alias, String address, int status) {
        PrirotorLocation location = new PrirotorLocation(alias, address);
        location.setStatus(status);
        return db().insertRow("location", location.toContentValues());
    }

    /** The number of stored locations, deleted ones included. */
    public static int count() {
        Cursor all = db().queryWhere("location", null);
        int count = all.getCount();
        all.close();
        return count;
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
