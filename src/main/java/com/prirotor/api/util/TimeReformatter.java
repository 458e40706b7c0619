package com.prirotor.api.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class TimeReformatter {

  /** Returns the value reformatted, or the given value unchanged if it cannot be parsed. */
  public static String reformat(String value, String sourcePattern, String destinationPattern) {

    try {

      value = DateTime.parse(value, DateTimeFormat.forPattern(sourcePattern).withOffsetParsed()).withZone(DateTimeZone.getDefault()).toString(destinationPattern);
    }

    catch (Exception ignored) {
    }

    return value;
  }
}
