/*
 * Latitude and longitude are fixed at construction and exposed only through getters; RouteOverlay
 * projects them to screen points to draw the route.
 */
package com.prirotor.mobile.commons.routing.provider.google.model;

/**
 * A point in degrees
 */
public class Coordinates
{
	private double lat;
	private double lng;
	
	public Coordinates(double lat, double lng)
	{
		this.lat = lat;
		this.lng = lng;
	}

	public double getLatitude()
	{
		return lat;
	}

	public double getLongitude()
	{
		return lng;
	}
}
