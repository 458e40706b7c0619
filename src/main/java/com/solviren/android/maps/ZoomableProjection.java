package com.solviren.android.maps;

/**
 * MercatorProjection answers getResolution from a fixed table, so only levels 0 to 18 are valid.
 */
interface ZoomableProjection extends Projection {
	/**
	 * Returns the resolution for the given zoom level.
	 *
	 * @param zoomLevel the zoom level
	 * @return the resolution at this zoom level.
	 */
	public int getResolution(int zoomLevel);

	/**
	 * Returns the zoom level at which the given bounds fit the map,
	 * less the given padding.
	 */
	public int getZoomForBounds(BoundingBox bounds, int horizontalPadding, int verticalPadding);
}
