package com.prirotor.mobile.commons.routing.provider.google.model;

import java.util.List;

/**
 * Root class for Google directions
 */
public class Directions
{
	public List<Route> routes;
	
	/**
	 * Compared against "OK" after each batch fetch; any other value aborts the merge.
	 */
	public String status;
}
