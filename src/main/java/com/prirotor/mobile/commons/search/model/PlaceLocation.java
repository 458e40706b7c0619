/*
 * Data holder for a latitude and longitude pair, both stored as double values.
 */
package com.prirotor.mobile.commons.search.model;

public class PlaceLocation {
	public double lat;
	public double lng;
}
