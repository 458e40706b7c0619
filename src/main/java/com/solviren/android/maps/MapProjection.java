package com.solviren.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

class MapProjection implements ZoomableProjection {

	private MapView mapView;
	private ZoomableProjection delegate;
	private Matrix forwardMatrix;
	private Matrix inverseMatrix;
	private float[] inputBuffer = new float[2];
	private float[] outputBuffer = new float[2];
	Point cachedPoint = null;
	private RectF rectBuffer = new RectF();

	public MapProjection(MapView mapView, Projection delegate) {
		this.mapView = mapView;
		// Throws ClassCastException unless the delegate also implements ZoomableProjection.
		this.delegate = (ZoomableProjection) delegate;
		this.forwardMatrix = new Matrix();
		this.inverseMatrix = new Matrix();
	}

	public void setRotation(float angle, int pivotX, int pivotY) {
		Matrix fwd = this.forwardMatrix;
		Matrix inv = this.inverseMatrix;
		// A zero angle leaves both matrices as identity and clears cachedPoint.
		if (angle == 0) {
			fwd.reset();
			inv.reset();
			this.cachedPoint = null;
		} else {
			inv.reset();
			// inverse rotates by -angle around the pivot; forward is its inverse, so it rotates by
			// +angle.
			inv.setRotate(-angle, pivotX, pivotY);
			fwd.reset();
			inv.invert(fwd);
		}
	}

	/**
	 * The cast truncates toward zero: 12.9 becomes 12 and -0.5 becomes 0.
	 */
	private void toPoint(float[] buf, Point p) {
		p.set((int) buf[0], (int) buf[1]);
	}

	/**
	 * mapRect produces the bounding box of the rotated rect, so the rect usually grows before it
	 * is rounded.
	 */
	public void rotateRect(Rect rect) {
		RectF rf = this.rectBuffer;
		rf.set(rect);
		inverseMatrix.mapRect(rf);
		rf.round(rect);
	}

	/**
	 * Map the coords of the given point through our matrix (if the map is rotated).
	 * 
	 * @param x incoming screen point x coordinate.
	 * @param y incoming screen point y coordinate.
	 * @param p optional preallocated Point to store result in.
	 * @return if p is nonnull, we return it. If p is null, we return a new Point instead.
	 */
    public Point screenToMap(int x, int y, Point p) {
        if (p == null) {
            p = new Point(x, y);
        }
        else {
            p.set(x, y);
        }
        // The shared input and output buffers are overwritten by each call, so these methods must
        // not run concurrently.
        if (this.mapView.getMapRotation() != 0) {
            this.inputBuffer[0] = x;
            this.inputBuffer[1] = y;
            inverseMatrix.mapPoints(this.inputBuffer);
            toPoint(this.inputBuffer, p);
        }
        return this.centerToScreen(p.x, p.y, p);
    }

	/**
	 * Inverse of screenToMap
	 */
    public Point mapToScreen(int x, int y, Point p) {
        p = this.screenToCenter(x, y, (p == null) ? new Point(x, y) : p);
        if (this.mapView.getMapRotation() != 0) {
            this.outputBuffer[0] = p.x;
            this.outputBuffer[1] = p.y;
            forwardMatrix.mapPoints(this.outputBuffer);
            toPoint(this.outputBuffer, p);
        }
        return p;
    }

	/**
	 * Offsets (x,y) by half the map size minus the center point, in place.
	 * @param p may be null, in which case a new Point is allocated. If provided, it is mutated to hold the result.
	 * @return p, for chaining
	 */
	Point centerToScreen(int x, int y, Point p) {
		if (p == null) p = new Point(x, y);
		else p.set(x, y);
		MapView mv = this.mapView;
		Point centerPoint = mv.centerPoint;
    	if (centerPoint != null) {
    		// With an 800x600 map and centerPoint (1000, 500), x=1000 maps to 400-1000+1000 = 400.
    		// An odd width rounds the half down.
    		int midx = mv.getMapWidth() >> 1;
    		int midy = mv.getMapHeight() >> 1;
    		p.x = midx - centerPoint.x + x;
    		p.y = midy - centerPoint.y + y;
    	}
    	return p;
	}

	/**
	 * Inverse of centerToScreen
	 * @param p may be null, in which case a new Point is allocated.
	 * @return p, offset by the center point minus half the map size if a center point is set, otherwise (x,y) unchanged
	 */
	Point screenToCenter(int x, int y, Point p) {
		if (p == null) p = new Point(x, y);
		else p.set(x, y);
		MapView mv = this.mapView;
		Point centerPoint = mv.centerPoint;
    	if (centerPoint != null) {
    		int midx = mv.getMapWidth() >> 1;
    		int midy = mv.getMapHeight() >> 1;
    		p.x = centerPoint.x - midx + x;
    		p.y = centerPoint.y - midy + y;
    	}
    	return p;
	}

	/**
	 * Shift given rect by center coordinates, in place
	 */
	Rect offsetRect(Rect r) {
		MapView mv = this.mapView;
		Point centerPoint = mv.centerPoint;
		if (centerPoint != null) {
			int midx = mv.getMapWidth() >> 1;
			int midy = mv.getMapHeight() >> 1;
			// Applies the same offset as screenToCenter to both corners.
			r.offset(centerPoint.x - midx, centerPoint.y - midy);
		}
		return r;
	}

	@Override
	public int getResolution(int zoomLevel) {
		return delegate.getResolution(zoomLevel);
	}

	@Override
	public int getZoomForBounds(BoundingBox bounds, int horizontalPadding, int verticalPadding) {
		return delegate.getZoomForBounds(bounds, horizontalPadding, verticalPadding);
	}

	/** 
	 * Convert a point from screen coordinates to a geoPoint (lat/lon) 
	 * @return GeoPoint that represents the map location that the pixel coordinate falls on 
	 */
	@Override
	public GeoPoint screenToGeo(int x, int y) {
		Point p = new Point(x, y);
		p = screenToMap(p.x, p.y, p);
		return this.delegate.screenToGeo(p.x, p.y);
	}
	@Override
	public Point geoToScreen(GeoPoint geoPoint, Point p) {
		// The delegate gives unrotated map coordinates, which are then shifted and rotated into
		// screen space in the same Point.
		p = this.delegate.geoToScreen(geoPoint, p);
		return mapToScreen(p.x, p.y, p);
	}
	public Projection getBase() {
		return this.delegate;
	}
}
