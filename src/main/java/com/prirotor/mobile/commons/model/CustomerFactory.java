package com.prirotor.mobile.commons.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CustomerFactory {
	
	/**
	 * Always returns a new empty list; the cursor is not read.
	 */
	public static  List<CustomerInterface> getLocationsfromCursor(Cursor cursor) {
		List<CustomerInterface> locationList = new ArrayList<CustomerInterface>();
		return locationList;
	}

	/**
	 * Always delegates to PrirotorLocation, whatever adapter the cursor came from.
	 */
	public static CustomerInterface fromCursor(Cursor cursor) {
	    return PrirotorLocation.fromCursor(cursor);
	}

}
