/*
 * Builds customer lists from a database cursor, converting each row through PrirotorLocation.
 */
package com.prirotor.mobile.commons.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CustomerFactory {
	
	public static  List<CustomerInterface> getLocationsfromCursor(Cursor cursor) {
		List<CustomerInterface> locationList = new ArrayList<CustomerInterface>();
		// Reads every row from the first. An empty cursor gives an empty list, and the cursor is
		// left past its last row rather than at its start.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				locationList.add(fromCursor(cursor));
				cursor.moveToNext();
			}
		}
		return locationList;
	}

	/**
	 * Always delegates to PrirotorLocation, whatever adapter the cursor came from.
	 */
	public static CustomerInterface fromCursor(Cursor cursor) {
	    return PrirotorLocation.fromCursor(cursor);
	}

}
