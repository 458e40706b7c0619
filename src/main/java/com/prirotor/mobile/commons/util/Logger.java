/*
 * Static logging entry point taking a tag and a message.
 */
package com.prirotor.mobile.commons.util;

public class Logger {
  private static final int prefixLength = "iosched_".length();

  public static void log(String tag, String message) {

  }
}
