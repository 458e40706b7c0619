/*
 * Holds no data, so an instance says nothing beyond its type.
 */
package com.prirotor.mobile.commons.events;

public class LocationTimeoutEvent {
}
