/*
 * Holds one route with its name, timestamps, status flags, directions and round-trip flag, plus a
 * UUID and a database row id. fromCursor builds a route from a query row read by column position,
 * and the two content-values methods turn it back into columns, with the directions stored as
 * JSON. A database id of -1 marks a route not yet stored, and a dirty flag that callers set marks
 * later edits; isUnsaved combines the two.
 */
package com.prirotor.mobile.commons.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirotor.mobile.commons.util.EnumFlags;

import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;

public class PrirotorRoute {

	public enum PrirotorRouteStatus implements EnumFlags.HasStableId {
		NORMAL(0),
		TEMPORARY(1);

		private int stableId;
		private PrirotorRouteStatus(int stableId) {
			this.stableId = stableId;
		}

		@Override public int getStableId() {
			return this.stableId;
		}

	}

	/**
	 * -1 until a row id is set; isNew, hasRouteId and notInDatabase all test for exactly that
	 * value.
	 */
	private long databaseID;
	private String name;
	private DateTime creation;
	private DateTime accessed;
	private EnumSet<PrirotorRouteStatus> status;
	private RouteDirections routeDirections;
    private boolean startFromMyLocation;
    private boolean isRoundTrip;
	private boolean mDirty = false;
	private String routeUuid;

	public PrirotorRoute() {
		// Every new route gets a random UUID; fromCursor overwrites it only when the row has an
		// r_route_uuid column.
		routeUuid = UUID.randomUUID().toString();
		databaseID = -1;
		creation = new DateTime();
		accessed = creation;
		// The default name is the current time as day-month-year hours:minutes:seconds, taken from
		// a second DateTime, so it can differ slightly from creation.
		name = new DateTime().toString("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
		status = EnumSet.of(PrirotorRouteStatus.NORMAL);
		routeDirections = new RouteDirections();
	}

	/**
	 * Copy constructor.
	 */
	public PrirotorRoute(PrirotorRoute source) {
		// Fields are assigned by reference, so the status set and directions object are shared
		// with the source, and a change made through one route shows in the other.
		databaseID = source.databaseID;
		name = source.name;
		creation = source.creation;
		accessed = source.accessed;
		status = source.status;
		routeDirections = source.routeDirections;
		startFromMyLocation = source.startFromMyLocation;
		isRoundTrip = source.isRoundTrip;
		mDirty = source.mDirty;
		routeUuid = source.routeUuid;
	}

	/**
	 * The row id and the start-from-my-location flag are not written, and fromCursor leaves that
	 * flag false.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("r_route_uuid", routeUuid);
		cv.put("name", name);
		cv.put("date_created", creation.getMillis());
		cv.put("accessed", accessed.getMillis());
		cv.put("status", EnumFlags.toBitmask(status));
		cv.put("route_json", saveDirections());
		cv.put("round_trip", isRoundTrip ? 1 : 0);
		return cv;
	}

	/**
	 * Same columns as toContentValues except r_route_uuid, so writing these values never sets or
	 * changes a stored UUID.
	 */
	public ContentValues toContentValuesWithoutUuid() {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("date_created", creation.getMillis());
		cv.put("accessed", accessed.getMillis());
		cv.put("status", EnumFlags.toBitmask(status));
		cv.put("route_json", saveDirections());
		cv.put("round_trip", isRoundTrip ? 1 : 0);
		return cv;
	}

	private String saveDirections() {
		// A null directions object is replaced in place with an empty one, so after either
		// content-values call getDirections no longer returns null.
		if(routeDirections == null) routeDirections = new RouteDirections();
		return routeDirections.toJson();
	}

	/**
	 * Columns 0 to 6 must be id, name, created millis, accessed millis, status bitmask, directions
	 * JSON and round-trip flag, in that order; only the UUID is looked up by name, and only the
	 * value 1 in column 6 counts as a round trip.
	 */
	public static PrirotorRoute fromCursor(Cursor cursor) {
		PrirotorRoute prirotorRoute = new PrirotorRoute();
		// uuid, if the cursor has that column
		if (cursor.getColumnIndex("r_route_uuid") > -1) {
			// Without this column the random UUID from the constructor stays, so reading the same
			// row twice from such a cursor gives two different UUIDs.
			prirotorRoute.setRouteUuid(cursor.getString(cursor.getColumnIndex("r_route_uuid")));
		}
		// id
		prirotorRoute.setDatabaseID(cursor.getLong(0));
		// name
		prirotorRoute.setName(cursor.getString(1));
		// created date
		prirotorRoute.setCreation(new DateTime(cursor.getLong(2)));
		// last accessed
		prirotorRoute.setAccessed(new DateTime(cursor.getLong(3)));
		// status
		prirotorRoute.setStatus(decodeStatus(cursor));
		// directions object
		prirotorRoute.setDirections(RouteDirections.fromJson(cursor.getString(5)));
		// is it a round trip?
		prirotorRoute.setRoundTrip(cursor.getInt(6) == 1);

		return prirotorRoute;
	}

	private static EnumSet<PrirotorRouteStatus> decodeStatus(Cursor cursor) {
		EnumSet<PrirotorRouteStatus> status;
		// status
		try {
			// Any exception while reading column 4 or decoding it falls back to the NORMAL status
			// alone.
			status = EnumFlags.fromBitmask(cursor.getInt(4), PrirotorRouteStatus.class);
		} catch (Exception e) {
			status = EnumSet.of(PrirotorRouteStatus.NORMAL);
		}
		return status;
	}

	public boolean isNew() {
		return (-1 == databaseID);
	}

	public long getDatabaseID() {
		return databaseID;
	}

	public void setDatabaseID(long databaseID) {
		this.databaseID = databaseID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DateTime getCreation() {
		return creation;
	}

	public void setCreation(DateTime creation) {
		this.creation = creation;
	}

	public DateTime getAccessed() {
		return accessed;
	}

	public void setAccessed(DateTime accessed) {
		this.accessed = accessed;
	}

	public EnumSet<PrirotorRouteStatus> getStatus() {
		return status;
	}

	public void setStatus(EnumSet<PrirotorRouteStatus> status) {
		this.status = status;
	}

	public void setStatus(PrirotorRouteStatus status) {
		this.status = EnumSet.of(status);}
		
	public RouteDirections getDirections() {
		return routeDirections;
	}

	public void setDirections(RouteDirections routeDirections) {
		this.routeDirections = routeDirections;
	}
	
	public boolean startFromMyLocation() {
		return startFromMyLocation;
	}
	
	public void setStartFromMyLocation(boolean b) {
		this.startFromMyLocation = b;
	}
		
	public boolean isRoundTrip() {
		return this.isRoundTrip;
	}

	/**
	 * Mark this route as a round trip (true), or one-way (false).
	 */
	public void setRoundTrip(boolean roundTrip) {
		this.isRoundTrip = roundTrip;
	}

	public boolean isDirty() {
		return mDirty;
	}

	public void setDirty() {
		setDirty(true);
	}
	
	public void resetDirty() {
		setDirty(false);
	}

	private void setDirty(boolean mDirty) {
		this.mDirty = mDirty;
	}

	public boolean hasRouteId() {
		return (-1 != this.databaseID);
	}
	
	public boolean notInDatabase() {
		return !hasRouteId();
	}
	
	/**
	 * Is this route unsaved (not in the database yet, or changed since)?
	 */
	public boolean isUnsaved() {
		// For example, a route with id 12 that is not dirty counts as saved, while id -1 makes it
		// unsaved whatever the dirty flag says.
		return notInDatabase() || isDirty();
	}
	
	/**
	 * Has this route been optimized yet (do its directions have a polyline)?
	 */
	public boolean isOptimized() {
		return routeDirections != null && routeDirections.hasPolyLine();
	}
	
	public boolean isUnoptimized() {
		return !isOptimized();
	}
	
	public void setUnoptimized() {
		routeDirections = new RouteDirections();
	}

	public String getRouteUuid() {
		return routeUuid;
	}

	public void setRouteUuid(String routeUuid) {
		this.routeUuid = routeUuid;
	}

	
}
