package com.prirotor.mobile.commons.util;

import java.util.Date;

import org.a.a.b_2;
import org.a.a.p;
import org.a.a.q;

public class TimeFormat {

    /**
     * Formats seconds; hours hide the seconds, and "2h" drops the minutes when they are zero, e.g.
     * 3725 gives "1h 2min" and 59 gives "59 s".
     */
    public static String formatDuration(final int d) {
        final p seconds = p.a(d)
                .a(q.b());
        final int hours = seconds.e();
        final int minutes = seconds.f();
        final int secs = seconds.g();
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
     * Returns the clock time d seconds from now in 24-hour HH:mm, e.g. the arrival time for a
     * remaining duration.
     */
    public static String formatTimeOfDay(final int d) {
        final p seconds = p.a(d)
                .a(q.b());
        final b_2 now = new b_2(new Date());
        final b_2 arrival = now.a(seconds);
        return arrival.b("HH:mm");
    }

}
