/*
 * Carries one text, fixed at construction, in a public final field.
 */
package com.prirotor.mobile.commons.events;

public class FilterRequest {

    public final String text;

    public FilterRequest(String text) {
        this.text = text;
    }
}
