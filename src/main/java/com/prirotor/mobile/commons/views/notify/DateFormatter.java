/*
 * Formats the last update time from SyncProgress as a weekday name followed by a short time, both
 * in the time zone SyncProgress provides. When no update has been recorded, it returns the "never"
 * string instead.
 */
package com.prirotor.mobile.commons.views.notify;

import android.content.Context;

import com.prirotor.mobile.commons.AppResources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * Both formatters are shared statics, so each call sets the time zone on them just before
     * formatting.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("E");
    private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

	public static String formatLastUpdated(Context context) {
		String result;
		
		long time = SyncProgress.getLastUpdated(context);
		// A stored time of zero means no update has been recorded.
		if (0 == time) {
		    result = context.getString(AppResources.StringRes.never);
		} else {
		    Date date = new Date(time);
		    dateFormat.setTimeZone(SyncProgress.getTimeZone(context));
		    result = dateFormat.format(date) + " " + formatTime(SyncProgress.getLastUpdated(context), context);
		}
		
		return result;
	}
	
	public static String formatTime(long time, Context context) {
	    timeFormat.setTimeZone(SyncProgress.getTimeZone(context));
		return timeFormat.format(new Date(time));
	}
	
	public static long now() {
	    return System.currentTimeMillis();
	}
}
