/*
 * Builds the body of an optimize request: the waypoints plus a nested Options object holding the
 * optimize flag, the route purpose and keepLast.
 */
package com.prirotor.api.directions;

import java.util.List;

public class OptimizationRequest {
	
	public Options options;
	public List<LatLon> waypoints;
	
	public OptimizationRequest(List<LatLon> waypoints, RoutingOptions options) {
		
		super();
		
		withOptions(options);
		
		this.waypoints = waypoints;
		
	}
	
	public void withOptions(RoutingOptions options) {
		
		// A fresh Options replaces any earlier one on each call.
		this.options = new Options();
		
		this.options.optimize = options.optimizeDestinationsOrder ? 1 : 0;
		this.options.purpose = options.routeType.toPrirotorType();
		
		// keepLast is 1 for a round trip and 0 otherwise.
		if (options.isRoundTrip) {
			
			this.options.keepLast = 1;
		
		} else {
			
			this.options.keepLast = 0;
		
		}
		
	}
	
	public static class Options {
		
		public int optimize;
		public int keepLast;
		public String purpose;
		
	}
	
}
