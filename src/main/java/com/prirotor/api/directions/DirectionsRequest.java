/*
 * Holds the body of a directions request: the waypoints plus flat option fields copied from a
 * RoutingOptions when the object is built.
 */
package com.prirotor.api.directions;

import java.util.List;

public class DirectionsRequest {
	
	public List<LatLon> waypoints;
	public int optimize;
	public String mode;
	public String purpose;
	public String lang;
	
	public DirectionsRequest(List<LatLon> waypoints, RoutingOptions options) {
		
		super();
		
		withOptions(options);
		
		this.waypoints = waypoints;
		
	}
	
	/**
	 * Reads every nested option, so options and each of its fields must be non-null.
	 */
	public void withOptions(RoutingOptions options) {
		
		optimize = options.optimizeDestinationsOrder ? 1 : 0;
		mode = options.travelingMode.mode();
		purpose = options.routeType.toPrirotorType();
		lang = options.textLanguage.locale();
		
	}
	
}
