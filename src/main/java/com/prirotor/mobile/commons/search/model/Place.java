/*
 * Data holder for one search result: its name, formatted address and a Geometry with coordinates.
 */
package com.prirotor.mobile.commons.search.model;

public class Place {
	public String name;
	public Geometry geometry;
	public String formatted_address;
}
