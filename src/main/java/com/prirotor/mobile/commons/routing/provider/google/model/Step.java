/*
 * Exposes a step's polyline and travel mode; TravelMode.mode gives the lower-case name.
 */
package com.prirotor.mobile.commons.routing.provider.google.model;

import java.util.Locale;

/**
 * Single step of a leg
 */
public class Step
{
	private Polyline polyline;
	private TravelMode travel_mode;

	public Polyline getPolyline()
	{
		return polyline;
	}

	public TravelMode getTravelMode()
	{
		return travel_mode;
	}
	
	public static enum TravelMode
	{
		DRIVING, WALKING, BICYCLING;
		
		/**
		 * Same text as RoutingOptions.TravelingMode.mode()
		 */
		public String mode()
		{
			// Locale.US keeps the result fixed under any device locale, e.g. BICYCLING always
			// gives bicycling.
			return name().toLowerCase(Locale.US);
		}
	}
}
