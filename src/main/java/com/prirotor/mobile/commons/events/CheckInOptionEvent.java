/*
 * Carries one option string, set once at construction and read back through getOption.
 */
package com.prirotor.mobile.commons.events;

public class CheckInOptionEvent {

    private final String option;

    public CheckInOptionEvent(String option) {
        this.option = option;
    }

    public String getOption() {
        return option;
    }
}
