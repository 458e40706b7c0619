/*
 * An android.graphics.Point that stores latitude and longitude as integer microdegrees.
 */
package com.prirotor.api.util;

import android.graphics.Point;

public class Point2D extends Point {

  /**
   * Arguments come in (y, x) order.
   */
  public Point2D(int y, int x) {
    this.x = x;
    this.y = y;
  }

  /**
   * Latitude goes to y and longitude to x, each multiplied by one million and truncated: 45.5
   * becomes 45500000.
   */
  public static Point2D fromDegrees(double lat, double lng) {
    return new Point2D(
            (int) (lat * 1E6), (int) (lng * 1E6)
    );
  }
}
