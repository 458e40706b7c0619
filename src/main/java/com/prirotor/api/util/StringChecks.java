/*
 * Null and empty checks for strings. hasText requires a non-null string that is not "".
 */
package com.prirotor.api.util;

public class StringChecks {

  public static boolean hasText(String string) {
    return isNotNull(string) && isNotEmpty(string);
  }

  public static boolean isNotNull(String string) {
    return !isNull(string);
  }

  public static boolean isNotEmpty(String string) {
    return !isEmpty(string);
  }

  public static boolean isNull(String string) {
    return string == null;
  }

  /**
   * Returns false for null. A string of spaces is not empty here, so hasText(" ") is true.
   */
  public static boolean isEmpty(String string) {
    return "".equals(string);
  }
}
