/*
 * Static helpers built on SimpleDateFormat with Locale.US. They move a time of day from one time
 * zone to another, format a Date or the current moment, and rewrite a date string from one pattern
 * to another. A new formatter is made on every call. When parsing fails, convertDateTime and
 * reformatDate return their input unchanged.
 */
package com.prirotor.api.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String convertDateTime(String date, String datePattern,
                                         String time, String timePattern,
                                         TimeZone sourceTimeZone, TimeZone destinationTimeZone) {
        // The unchanged input time is the fallback, returned when parsing or formatting throws.
        String result = time;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    datePattern + " " + timePattern, Locale.US);
            sdf.setTimeZone(sourceTimeZone);

            // The date part is parsed together with the time so that the source zone's offset is
            // taken for that day.
            Date parsed = sdf.parse(date + " " + time);

            // Only the hour, minute and second of the parsed instant are copied onto the current
            // day. Both the deprecated getters and this calendar use the device's default zone, so
            // the wall-clock time carries over, and only the time, never the date, is formatted in
            // the destination zone.
            Calendar calendar = GregorianCalendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, parsed.getHours());
            calendar.set(Calendar.MINUTE, parsed.getMinutes());
            calendar.set(Calendar.SECOND, parsed.getSeconds());

            // Example with source GMT, destination GMT+02:00 and pattern "HH:mm": "10:00" becomes
            // "12:00".
            result = formatDate(calendar.getTime(), timePattern,
                    destinationTimeZone);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    public static String formatDate(Date time, String pattern,
                                         TimeZone timeZone) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(pattern,
                Locale.US);
        outputFormat.setTimeZone(timeZone);
        return outputFormat.format(time);
    }

    /**
     * No zone is set, so the current moment is formatted in the device's default zone.
     */
    public static String formatNow(String pattern) {
        Date date = GregorianCalendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(date);
    }

    public static String reformatDate(String date, String sourcePattern,
                                      String destinationPattern) {
        // If the text does not match sourcePattern, the original string is returned as is.
        String result = date;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(sourcePattern, Locale.US);
            Date parsed = sdf.parse(date);

            // Both formatters use the default zone, so the instant itself is never shifted, only
            // its layout.
            SimpleDateFormat sdfNew = new SimpleDateFormat(destinationPattern,
                    Locale.US);
            result = sdfNew.format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
