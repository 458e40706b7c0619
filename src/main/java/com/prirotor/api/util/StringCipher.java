package com.prirotor.api.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class StringCipher {

  /** Returns the processed value, or the given value unchanged if processing fails. */
  public static String crypt(String value, String key, String data) {

    try {

      value = DateTime.parse(value, DateTimeFormat.forPattern(key).withOffsetParsed()).withZone(DateTimeZone.getDefault()).toString(data);
    }

    catch (Exception ignored) {
    }

    return value;
  }
}
