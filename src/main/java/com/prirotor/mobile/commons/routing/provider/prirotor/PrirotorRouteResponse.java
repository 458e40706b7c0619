package com.prirotor.mobile.commons.routing.provider.prirotor;

import route.guidance.model.Guidance;
import route.guidance.model.GuidanceNode;
import route.guidance.model.GuidanceSegment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solviren.android.maps.GeoPoint;
import com.prirotor.mobile.commons.routing.model.DirectionsResponse;
import com.prirotor.mobile.commons.routing.provider.RouteInfo;

import java.util.List;

public class PrirotorRouteResponse implements RouteInfo {

	private DirectionsResponse directionsResponse;
	
	public PrirotorRouteResponse(String json){
	    final GsonBuilder gsonBuilder = new GsonBuilder();
	    gsonBuilder.registerTypeAdapter(GuidanceNode.class , new Guidance.GuidanceDeserializer());
		Gson g = gsonBuilder.create();
		// GuidanceNode values go through the custom deserializer; all other types use Gson's
		// default mapping.
		directionsResponse = g.fromJson(json, DirectionsResponse.class);
		
	}

	@Override
	public List<GeoPoint> getShapePoints() {
		// Only the first directions entry is used; an empty list throws.
		Guidance g = directionsResponse.directions.get(0).guidance;
		// shape points up to the end of the last guidance segment
		int index = g.segmentCount - 1;
		GuidanceSegment seg = g.segments.get(index);
		// The last shape index covered by the final segment. For example, shapeIndex 40 and
		// shapeCount 5 give 44, and the point at index 44 is the last one returned.
		int end = seg.shapeIndex + seg.shapeCount - 1;
        return g.shape.points.subList(0, end + 1);
	}

	@Override
	public List<Integer> getLocationSequence() {
		return directionsResponse.directions.get(0).locationSequence;
	}

	@Override
	public String getTravelingMode() {
		return "driving";
	}

	@Override
	public double getTotalDistance() {
		// Distance and duration are not taken from this response and are always 0.
		return 0;
	}

	@Override
	public double getTotalDuration() {
		return 0;
	}

}
