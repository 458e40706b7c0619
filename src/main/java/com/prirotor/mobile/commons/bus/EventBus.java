package com.prirotor.mobile.commons.bus;

import com.google.inject.Provider;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's single Otto bus, also handed out by Guice. Screens register in more than one place
 * and unregister on every pause, so registering twice and unregistering an unknown object are
 * ignored instead of throwing.
 */
public class EventBus extends Bus implements Provider<Bus> {

    private static final EventBus INSTANCE = new EventBus();

    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    @Override
    public Bus get() {
        return INSTANCE;
    }

    @Override
    public void register(Object object) {
        if (registered.add(object)) {
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        if (registered.remove(object)) {
            super.unregister(object);
        }
    }
}
