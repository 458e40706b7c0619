/*
 * Holds a computed route: the polyline points, the set of visited stop indices, a travel-mode
 * string, and total distance and duration. The whole object round-trips through JSON with Gson.
 * Gson reads the fields by reflection, so the field names below are the JSON keys, and renaming
 * one stops older JSON from filling that field.
 */
package com.prirotor.mobile.commons.model;

import com.google.gson.Gson;
import com.solviren.android.maps.GeoPoint;
import com.prirotor.api.directions.RoutingOptions.TravelingMode;
import com.prirotor.mobile.commons.routing.provider.google.model.Coordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RouteDirections {
	private List<Coordinates> polyLine = new ArrayList<Coordinates>();
	/**
	 * A TreeSet keeps the visited indices sorted and free of duplicates.
	 */
	private Set<Integer> visited = new TreeSet<Integer>();
	/**
	 * Kept as a string, so an unknown value survives serialization and getTravelingMode interprets
	 * it.
	 */
	private String travelMode = "driving";
	private double mTotalDistance;
	private double mTotalDuration;

	public List<Coordinates> getPolyLine() {
		return polyLine;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setPolyLine(List<Coordinates> mPolyLine) {
		polyLine = mPolyLine;
	}

    public void setPolyLineFromGeoPoints(List<GeoPoint> geoPoints) {
        // Clears in place, so a list handed to setPolyLine earlier is emptied as well.
        polyLine.clear();
        for (GeoPoint point : geoPoints) {
            polyLine.add(new Coordinates(point.getLatitude(), point.getLongitude()));
        }
    }

	public void visit(int mVisited) {
		this.visited.add(mVisited);
	}
	
	public void unVisit(int notVisited) {
		// Autoboxes to remove(Object), so this removes the index value, not an element at a
		// position.
		this.visited.remove(notVisited);
	}
	
	public void unVisitAll() {
		this.visited =  new TreeSet<Integer>();
	}
	
	public boolean isVisited(int visited) {
		return this.visited.contains(visited);
	}
	
	public boolean hasPolyLine(){
		// The null check covers setPolyLine(null) and JSON that carries a null polyLine.
		return (polyLine != null) && (polyLine.size() > 0);
	}

	public void setTravelingMode(String travelMode) {
		this.travelMode = travelMode;
	}

	public TravelingMode getTravelingMode() {
		TravelingMode mode = TravelingMode.fromString(travelMode);
		
		// Falls back to Driving whenever fromString gives null for the stored string.
		return (mode == null) ? TravelingMode.Driving : mode;
	}
	
	public void setTotalDistance(double totalDistance) {
		mTotalDistance = totalDistance;
	}
	
	public void setTotalDuration(double totalDuration) {
		mTotalDuration = totalDuration;
	}

	public double getTotalDistance() {
		return mTotalDistance;
	}
	
	public double getTotalDuration() {
		return mTotalDuration;
	}
	
	public String toJson() {
		Gson gson = new Gson();
		
		return gson.toJson(this);
	}
	
	public static RouteDirections fromJson(String strGson) {
		Gson gson = new Gson();
		
		return gson.fromJson(strGson, RouteDirections.class);
	}
}
