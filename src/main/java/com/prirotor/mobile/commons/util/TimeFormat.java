/*
 * Formats a count of seconds with Joda-Time, either as a short duration label or as the clock time
 * that many seconds after now.
 */
package com.prirotor.mobile.commons.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class TimeFormat {

    public static String formatDuration(final int durationSeconds) {
        // Normalizing to the time type folds seconds into hours, minutes and seconds with no days;
        // e.g. 3725 gives 1h 2min, 90 gives 1 min and 0 gives 0 s, so seconds show only when under
        // a minute.
        final Period period = Period.seconds(durationSeconds)
                .normalizedStandard(PeriodType.time());
        final int hours = period.getHours();
        final int minutes = period.getMinutes();
        final int secs = period.getSeconds();
        if (hours > 0) {
            String result = hours + "h";
            if (minutes > 0) {
                result += " " + minutes + "min";
            }
            return result;
        } else if (minutes > 0) {
            return minutes + " min";
        } else {
            return secs + " s";
        }
    }

    /**
     * Returns the clock time secondsFromNow from now in 24-hour HH:mm, e.g. the arrival time for a
     * remaining duration.
     */
    public static String formatTimeOfDay(final int secondsFromNow) {
        final Period period = Period.seconds(secondsFromNow)
                .normalizedStandard(PeriodType.time());
        // DateTime built from the current Date uses the device default time zone, so the HH:mm
        // result is local time.
        final DateTime now = new DateTime(new Date());
        final DateTime arrival = now.plus(period);
        return arrival.toString("HH:mm");
    }

}
