/*
 * Converts between geographic points, absolute pixels in the whole world image at the map's
 * current zoom (256 << zoom pixels per side), and screen pixels relative to the map view. Screen
 * conversions go through absolute pixels. refreshCache recomputes the absolute pixel of the map
 * center whenever the zoom or center changes. geoToScreen, screenToPixel and screenToGeo then
 * offset from that origin by half the map's width and height. Horizontal positions wrap around the
 * world; vertical ones do not.
 */
package com.solviren.android.maps;

import android.graphics.Point;
import android.util.Log;

/**
 * Mercator projection.
 */
class MercatorProjection implements ZoomableProjection {

	// resolution per zoom level
	private static final int[] zoomResolutions = {
		0,
		0,
		110936008,
		55468004,
		27734002,
		13867001,
		6933500,
		3466750,
		1733375,
		866687,
		433343,
		216671,
		108335,
		54167,
		27083,
		13541,
		6770,
		3385,
		1692};

	private MapView mapView;
	private int cachedLat;
	private int cachedLng;
	private int cachedZoom;
	/**
	 * Absolute pixel of the map center, matching cachedZoom, cachedLat and cachedLng; each screen
	 * conversion calls refreshCache before reading it.
	 */
	private int originX;
	private int originY;

	private final int tileSize = 256;

	public MercatorProjection(MapView mapView) {
		super();
		this.mapView = mapView;
	}

	/**
	 * Recomputes the origin only when the zoom or the center's E6 coordinates differ from the
	 * cached ones; with no center nothing changes.
	 */
	private void refreshCache() {
		boolean recalc = mapView.getZoomLevel() != cachedZoom;
		GeoPoint center = mapView.center;
		if (center != null) {
			recalc |= center.getLatitudeE6() != cachedLat;
			recalc |= center.getLongitudeE6() != cachedLng;
			if (recalc) {
				synchronized(this) {
					cachedZoom = mapView.getZoomLevel();
					cachedLat = center.getLatitudeE6();
					cachedLng = center.getLongitudeE6();
					Point p = geoToPixel(center, new Point());
					originX = p.x;
					originY = p.y;
				}
			}
		}
	}


	@Override
	public int getResolution(int zoomLevel) {
		// Indexes the table directly, so a zoom below 0 or above 18 throws.
		return zoomResolutions[zoomLevel];
	}

	/**
	 * x and y are absolute pixels in the entire image set
	 */
	private GeoPoint pixelToGeo(int x, int y) {

		double lng, lat;
		int zoom = mapView.getZoomLevel();
		int fullScreen = tileSize << zoom;
		if(fullScreen != 0){
		// Wraps x into the world width for x down to minus one width: at zoom 1 (512 px), x = -10
		// gives 502.
		x = (fullScreen + x) % fullScreen;
		}else
		{
			x = 0;
		}
		lat = pixelYToLatitude(y, zoom);
		// The bound is the latitude pixelYToLatitude yields at y = 0, so rows above or below the
		// world image still give a bounded point.
		if (lat > 85.05112877980659) {
			lat = 85.05112877980659;
		} else if (lat < -85.05112877980659) {
			lat = -85.05112877980659;
		}
		lng = pixelXToLongitude(x, zoom);

		return new GeoPoint(GeoUtils.toE6(lat), GeoUtils.toE6(lng));
	}

	private double pixelXToLongitude(double x, int zoom) {
		return 360 * (((x / (tileSize << zoom)) - 0.5));
	}

	private double pixelYToLatitude(double y, int zoom) {
		return (90 - Math.atan(Math.exp(-(0.5 - (y / (tileSize << zoom))) * 2 * Math.PI)) * 360.0 / Math.PI);
	}

	Point geoToPixel(GeoPoint point, Point dest) {
		if (dest == null) {
			dest = new Point();
		}
		int zoom = mapView.getZoomLevel();
		dest.x = (int) ((GeoUtils.fromE6(point.getLongitudeE6()) + 180) / 360 * (tileSize << zoom));
		final double latRad = Math.sin(Math.toRadians(GeoUtils.fromE6(point.getLatitudeE6())));
		// Example at zoom 1 (512 px): longitude 0 and latitude 0 give x = 180 / 360 * 512 = 256
		// and y = 0.5 * 512 = 256, the middle of the world image.
		dest.y = (int) ((0.5 - Math.log((1 + latRad) / (1 - latRad)) / (4 * Math.PI)) * (tileSize << zoom));
		return dest;
	}

	@Override
	public Point geoToScreen(GeoPoint point, Point dest) {
		if (dest == null) {
			dest = new Point();
		}
		refreshCache();
		geoToPixel(point, dest);
		// wrap around horizontally
		int fullScreen = tileSize << mapView.getZoomLevel();
		int amtLeft = dest.x - originX;
		int amtUp = dest.y - originY;
		// Takes the shorter way around the world: with a 512 px width, originX 10 and dest.x 500,
		// amtLeft 490 becomes -22, so the point is drawn 22 px left of center.
		if (Math.abs(amtLeft) > fullScreen / 2) {
			if (amtLeft < 0) {
				amtLeft = fullScreen + amtLeft;
			} else {
				amtLeft = -fullScreen + amtLeft;
			}
		}
		dest.x = amtLeft + (mapView.getMapWidth() / 2);
		dest.y = amtUp + (mapView.getMapHeight() / 2);
		return dest;
	}

	protected Point screenToPixel(int x, int y, Point dest) {
		refreshCache();
		int fullScreenX = tileSize << mapView.getZoomLevel();
		int fullScreenY = tileSize << mapView.getZoomLevel();
		try {
			x = (originX + (x - (mapView.getMapWidth() >> 1)) + fullScreenX) % fullScreenX;
		} catch (Exception e) {
			x = 0;
			Log.w("com.solviren.android.maps.mercatorprojection", "Error calculating projection for zoom level:" + mapView.getZoomLevel() + ": " + e.getMessage());
			e.printStackTrace();
		}
		y = (originY + (y - (mapView.getMapHeight() >> 1)));
		if (y >= 0 && y <= fullScreenY) {
			if(null == dest){
				dest = new Point();
			}
			dest.set(x, y);
		} else {
			dest = null;
		}
		return dest;
	}

	@Override
	public GeoPoint screenToGeo(int x, int y) {
		refreshCache();
		x = (originX - (mapView.getMapWidth() >> 1)) + x;
		y = (originY - (mapView.getMapHeight() >> 1)) + y;
		return pixelToGeo(x, y);
	}

	@Override
	public int getZoomForBounds(BoundingBox bounds, int horizontalPadding, int verticalPadding) {
		int rv = mapView.getZoomLevel();
		try {
			Point ul = geoToScreen(bounds.upperLeft, null);
			Point lr = geoToScreen(bounds.lowerRight, null);
			double w = Math.abs(ul.x - lr.x);
			double h = Math.abs(ul.y - lr.y);
			Log.d("merc", "ul " + ul + "; lr:" + lr + "; w " + w + "; height: " + h);
			double hRatio = w / (mapView.getMapWidth() - horizontalPadding);
			double vRatio = h / (mapView.getMapHeight() - verticalPadding);
			double maxRatio = Math.max(hRatio, vRatio);
			// Each doubling of the box relative to the padded map lowers the zoom by one: a 1000
			// px box in a 500 px map gives ratio 2 and zoom minus 1, while ratio 0.3 gives
			// ceil(-1.74) = -1 and zoom plus 1.
			double diff = Math.log(maxRatio) / Math.log(2);
			if (maxRatio > 1) {
				int sh = (int) Math.ceil(diff);
				rv = mapView.getZoomLevel() - sh;
			} else {
				int sh = (int) Math.ceil(diff);
				rv = mapView.getZoomLevel() - sh;
			}
		} catch (Exception e) {
			// eat the exception, just return the current zoom level
		}
		return rv;
	}
}
