/*
 * Carries one flag, fixed at construction: whether to start from the current location.
 */
package com.prirotor.mobile.commons.events;

public class OptimizeOptionsEvent {

    public final boolean startFromCurrentLocation;

    public OptimizeOptionsEvent(boolean startFromCurrentLocation) {
        this.startFromCurrentLocation = startFromCurrentLocation;
    }
}
