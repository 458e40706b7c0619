package com.prirotor.mobile.commons.location.ui;

/**
 * Defines various events posted on the event bus
 * by this module
 */
public class LocationUiEvents {

    /**
     * Posted to drop the current edits and leave the screen.
     */
    public static class CancelEditEvent {

    }

    /**
     * Posted to validate, store and leave the screen.
     */
    public static class SaveAndExitEvent {

    }

}
