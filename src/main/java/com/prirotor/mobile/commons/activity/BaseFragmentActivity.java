/*
 * Base activity that opens the application database and a RouteStorage built on it with route
 * preferences. On every pause it unregisters from the event bus and writes the route through
 * updateRoute. Start and stop are reported to analytics. Subclasses must call super.onCreate,
 * because onPause needs the RouteStorage created there.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.storage.RouteStorage;

public class BaseFragmentActivity extends ActionBarActivity {

    private ApplicationDatabase storage;
    private RouteStorage cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = ApplicationDatabase.getInstance(getApplicationContext());
        cacheManager = new RouteStorage(storage, new RoutePreferences(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        // Runs before super.onPause, so the route is written each time the screen leaves the
        // foreground.
        releaseCache();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrirotorApplication.getAnalytics().reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrirotorApplication.getAnalytics().reportActivityStop(this);
    }

    private void releaseCache() {
        cacheManager.updateRoute();
    }

}
