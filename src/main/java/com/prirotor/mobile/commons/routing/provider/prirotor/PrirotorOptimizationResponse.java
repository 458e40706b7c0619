/*
 * Parses an optimization JSON response with Gson into the visiting order of locations, which is
 * kept in sequence.
 */
package com.prirotor.mobile.commons.routing.provider.prirotor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PrirotorOptimizationResponse {
	
	public LocationSequence sequence;
	
	public PrirotorOptimizationResponse(String json) {
		sequence = new Gson().fromJson(json, LocationSequence.class);
	}
	
	public static class LocationSequence {
		
		/**
		 * Starts empty, so a response without this field leaves an empty list instead of null.
		 */
		public List<Integer> locationSequence = new ArrayList<Integer>();
	}
}
