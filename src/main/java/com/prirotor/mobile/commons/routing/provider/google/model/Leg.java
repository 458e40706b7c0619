package com.prirotor.mobile.commons.routing.provider.google.model;

import java.util.List;

/**
 * Part of a route between two stops
 */
public class Leg
{
	private List<Step> steps;
	private Value distance;
	private Value duration;

	public List<Step> getSteps()
	{
		return steps;
	}

	public Value getDistance()
	{
		return distance;
	}

	public Value getDuration()
	{
		return duration;
	}
	
	/**
	 * A measure, in metres or seconds.
	 */
	public static class Value
	{
		private double value;

		public double getValue()
		{
			return value;
		}
	}
}
