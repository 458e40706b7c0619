/*
 * Constants holding drawable resource ids for flat map marker images: green, blue, red and a
 * start/finish marker.
 */
package com.prirotor.mobile.commons.util;

import com.prirotor.mobile.commons.R;

public interface MarkerColors {
  public final static int markerGreen = R.drawable.marker_flat_green;
  public final static int markerBlue = R.drawable.marker_flat_blue;
  public final static int markerRed = R.drawable.marker_flat_red;

  public final static int markerStartFinish = R.drawable.marker_flat_start_finish;
}
