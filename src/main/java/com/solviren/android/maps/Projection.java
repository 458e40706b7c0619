package com.solviren.android.maps;

import android.graphics.Point;

/**
 * Projection to take screen pixels to geographic
 * points.
 */
public interface Projection {

	/**
	 * Converts screen pixels to a {@link GeoPoint}.
	 *
	 * @param x x coordinate of the screen point
	 * @param y y coordinate of the screen point
	 *
	 * @return The {@link GeoPoint} representative of the screen 
	 *    pixels.
	 */
	public GeoPoint screenToGeo(int x, int y);

	/**
	 * MercatorProjection fills screenPoint, or a new Point when it is null, and returns it.
	 */
	public Point geoToScreen(GeoPoint point, Point screenPoint);


}
