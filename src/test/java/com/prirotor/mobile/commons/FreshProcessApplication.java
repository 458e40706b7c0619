package com.prirotor.mobile.commons;

import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.MyLocationHolder;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.providers.ExecutorProvider;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.sync.SyncService;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The app as each test starts it (robolectric.properties): Robolectric makes a new application for
 * every test but keeps the classes' static state, so what a new process would not have (the
 * singletons, the bus's subscribers, the thread pools) is dropped first, then the app starts.
 */
public class FreshProcessApplication extends PrirotorApplication {

    @Override
    public void onCreate() {
        forgetSingletons();
        for (Class<?> pools : new Class<?>[] { PrirotorApplication.class, ExecutorProvider.class }) {
            ExecutorService pool = ReflectionHelpers.getStaticField(pools, "executor");
            if (pool != null) {
                pool.shutdownNow();
            }
        }
        super.onCreate();
    }

    /**
     * Drops the singletons and the bus's subscribers; the route tests also call it within a test,
     * to come back to a screen as after a restart of the process.
     */
    public static void forgetSingletons() {
        for (Class<?> singleton : new Class<?>[] { RouteHolder.class, MyLocationHolder.class }) {
            ReflectionHelpers.setStaticField(singleton, "Instance", null);
        }
        ReflectionHelpers.setStaticField(ApplicationDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationSourceFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        Set<Object> subscribers = ReflectionHelpers.getField(EventBus.getInstance(), "registered");
        for (Object subscriber : new ArrayList<Object>(subscribers)) {
            EventBus.getInstance().unregister(subscriber);
        }
    }
}
