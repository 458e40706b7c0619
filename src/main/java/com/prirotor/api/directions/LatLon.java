package com.prirotor.api.directions;

/**
 * A waypoint as sent in the request body.
 */
public class LatLon {
	
	public double lat;
	public double lon;
	
	public LatLon(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	
}
