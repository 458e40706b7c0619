/*
 * Turns the cursor's current row into a customer object.
 */
package com.prirotor.mobile.commons.model;

import android.database.Cursor;

public interface CustomerAdapter {

	public CustomerInterface fromCursor(Cursor cursor);
}
