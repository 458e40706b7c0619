package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Abstract overlay class.
 * An overlay sits on top of the map and allows custom drawing.
 * Subclass this class for custom overlay drawing.
 */
public abstract class Overlay {
	/**
	 * An optional name that can be given to an overlay.
	 * An overlay added with the same non-empty name replaces the existing one.
	 */
	private String name = "";

	/**
	 * The drawing order for the overlay.
	 */
	private int zIndex = 0;
	/**
	 * Overlays with higher zIndex will be drawn after, and thus
	 * on top of lower zIndex overlays.
	 * @return the zIndex
	 */
	public int getZIndex() {
		// zIndex is private and nothing in this class assigns it, so every overlay reports 0. The
		// manager's stable sort then keeps insertion order.
		return zIndex;
	}

	/**
	 * A listener for getting touches on the overlay.
	 */
	protected TouchListener touchListener;

	/**
	 * Provide a basic tap handler
	 */
	protected TapListener tapListener;

	/**
	 * Will call when cleared from overlay manager
	 */
	public void onRemoved() {
		// Called by OverlayManager's list when the overlay is removed, cleared or replaced by a
		// same-named overlay. During clearOverlays it runs twice for each overlay.
		return;
	}

	/**
	 * @return name
	 */
	public String getName() {
		// Unless overridden, this is the empty string, which exempts the overlay from same-name
		// replacement.
		return name;
	}

	/**
	 * Handles a touch down event.
	 * @param event MotionEvent to handle
	 * @param mapView The MapView that request the touch handling.
	 * @return true if the event was handled and no other processing is required.
	 */
	public boolean onTouchDown(MotionEvent event, MapView mapView) {
		// Returning true stops OverlayManager from offering the event to overlays later in the
		// list.
		return false;
	}

	/**
	 * Handles a touch up event.
	 * @param event MotionEvent to handle
	 * @param mapView The MapView that request the touch handling.
	 * @return true if the event was handled and no other processing is required.
	 */
	public boolean onTouchUp(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Implement this method in your overlay.
	 * This method tells you if a single tap occured on the overlay.
	 *
	 * @param location The point representing the GeoPoint where the 
	 *     single tap occured.
	 * @param mapView The MapView that requested the tap handling.
	 * @return true if this method handled the tap.
	 */
	public boolean onSingleTap(GeoPoint location, MapView mapView) {
		// Overlays are asked in ascending zIndex order, and the first one returning true consumes
		// the tap.
		return false;
	}

	/**
	 * Handles a key down event.
	 *
	 * @param keyCode The key code of the event.
	 * @param event The KeyEvent to handle.
	 * @param mapView The MapView that requested the key handling.
	 * @return true if the event was handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Handles a key up event.
	 *
	 * @param keyCode The key code of the event.
	 * @param event The KeyEvent to handle.
	 * @param mapView The MapView that requested the key handling.
	 * @return true if the event was handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Implement this method in your overlay.
	 * This method is called by the MapView class to ensure correct canvas layer drawing order.
	 *
	 * @param canvas The Canvas to use for drawing.
	 * @param mapView The MapView that requested the drawing.
	 * @param shadow If true then perform drawing actions for at the shadow layer.
	 */
	public void drawLayer(Canvas canvas, MapView mapView, boolean shadow) {
		// OverlayManager calls this twice per frame: first with shadow true for every overlay,
		// then with shadow false.
		return;
	}

	/**
	 * Interface for defining a touch listener.
	 */
	public interface TouchListener {

		/**
		 * Provide an implementation of this if you want to handle
		 * some fancy touches (others than simple taps).
		 *
		 * @param event MotionEvent to handle
		 * @param mapView The MapView that request the touch handling.
		 */
		public void onTouch(MotionEvent event, MapView mapView);
	}

	/**
	 * Interface for defining a tap listener.
	 */
	public interface TapListener {

		/**
		 * Called when a tap occured at the given location.
		 *
		 * @param location The GeoPoint where the tap occured.
		 * @param mapView The MapView that request the tap handling.
		 */
		public void onTap(GeoPoint location, MapView mapView);
	}

	/**
	 * Interface for defining a pixel tap listener.
	 */
	public interface PixelTapListener {
		/**
		 * Handle a tap on a specific pixel
		 * @param x device pixel x
		 * @param y device pixel y
		 * @param p Point of the converted screen pixels using the current projection.
		 * @return true if the event was handled, otherwise false.
		 */
		public boolean onPixelTap(int x, int y, Point p, MapView mapView);
	}

	/**
	 * Draws the overlay by calling drawLayer.
	 *
	 * @param c The Canvas to draw into.
	 * @param mapView The MapView requesting the draw.
	 * @param shadow Whether this is actually drawing onto the shadow layer
	 * of MapView.
	 * @param when The drawing time.
	 * @return false
	 */
	public boolean draw(Canvas c, MapView mapView, boolean shadow, long when) {
		drawLayer(c, mapView, shadow);
		// Always false, whatever drawLayer did.
		return false;
	}

}
