package com.prirotor.mobile.commons.routing.provider.google.model;

import java.util.List;

/**
 * One route of a Google directions response
 */
public class Route
{
	private List<Leg> legs;
	
	/**
	 * Visiting order of the waypoints, indexes without the origin.
	 */
	public List<Integer> waypoint_order;

	public List<Leg> getLegs()
	{
		return legs;
	}
}
