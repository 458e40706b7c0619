package com.prirotor.mobile.commons.bus;

/**
 * The name the search tasks and adapters post under; it is the same bus the screens subscribe to.
 */
public final class AppEventBus {

    private AppEventBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
