/*
 * Links one route to one location by their row ids for the route_location table, and converts to
 * and from database values.
 */
package com.prirotor.mobile.commons.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PrirotorRouteLocation {
	
	public long locationID = -1;
	public long routeID = -1;
	public long id = -1;

	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (obj == this) return true;
		if (! (obj instanceof PrirotorRouteLocation)) return false;
		
		PrirotorRouteLocation other = (PrirotorRouteLocation) obj;
		// Two links are equal when their route and location ids match, whatever their own row id,
		// so duplicate pairings compare equal.
		if (this.routeID != other.routeID) return false;
		if (this.locationID != other.locationID) return false;
		
		// the id is ignored
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// only the fields compared in equals
		int result = 1;
		// The long ids are cast to int, keeping only their low 32 bits; route 2 and location 5
		// give 31*1+2 = 33, then 17*33+5 = 566.
		result = 31 * result + (int) routeID;
		result = 17 * result + (int) locationID;
		return result;
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id_route", routeID);
		cv.put("id_location", locationID);
		return cv;
	}
	
	/**
	 * Columns must be row id, route id and location id, in that order; toContentValues writes no
	 * row id.
	 */
	public static PrirotorRouteLocation fromCursor(Cursor cursor) {
		PrirotorRouteLocation routeLocation = new PrirotorRouteLocation();
		routeLocation.id = cursor.getLong(0);
		routeLocation.routeID = cursor.getLong(1);
		routeLocation.locationID = cursor.getLong(2);
		return routeLocation;
	}
	
}
