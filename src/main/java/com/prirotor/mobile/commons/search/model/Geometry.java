/*
 * Data holder that nests a PlaceLocation inside a search Place.
 */
package com.prirotor.mobile.commons.search.model;

public class Geometry {
	public PlaceLocation location;
}
