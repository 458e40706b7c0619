package com.prirotor.mobile.commons.events;

/**
 * The option chosen for a marker: the String is read as action or option.
 */
public class MarkerInteractionEvent {

    public final String action;
    public final String option;
    public final int index;
    public final int requestCode;

    public MarkerInteractionEvent(String action, int index, int requestCode) {
        this.action = action;
        this.option = action;
        this.index = index;
        this.requestCode = requestCode;
    }
}
