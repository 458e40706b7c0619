package com.solviren.android.maps;

import android.graphics.Point;
import android.os.SystemClock;
import android.widget.Scroller;

/**
 * Moves and zooms a MapView, directly or through its animator.
 */
public class MapController {
    private final MapView mapView;
    private final Animator animator = new Animator();

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Sets the zoom level; a level outside the map's range is ignored.
     */
    public void setZoom(int zoomLevel) {
        if (mapView.isValidZoom(zoomLevel)) {
            mapView.zoomLevel = zoomLevel;
            mapView.invalidate();
        }
    }

    /**
     * Centres the map on the point.
     */
    public void setCenter(GeoPoint point) {
        mapView.center = new GeoPoint(point.getLatitude(), point.getLongitude());
        mapView.invalidate();
    }

    /**
     * Ends the running animation; a zoom jumps to its end.
     */
    public void stopAnimation() {
        animator.stop();
    }

    public void zoomInAt(int x, int y) {
        zoomAt(x, y, 1);
    }

    public void zoomOutAt(int x, int y) {
        zoomAt(x, y, -1);
    }

    private void zoomAt(int x, int y, int levels) {
        // A running zoom ends first, so this one starts where it ends.
        animator.stop();
        animator.animateZoom(mapView.getZoomLevel(), mapView.getZoomLevel() + levels, mapView.zoomScale, new Point(x, y), true);
    }

    Animator getAnimator() {
        return animator;
    }

    /**
     * Runs one animation at a time, a frame on each draw of the map.
     */
    class Animator {
        private MapAnimator current;

        /**
         * Slides the map on from a fling with the given velocity in pixels per second.
         */
        void fling(Point start, float velocityX, float velocityY) {
            run(new FlingAnimator(start, velocityX, velocityY));
        }

        /**
         * Scales the map from the given scale to the end zoom around the pivot, which stays on
         * the same place of the map, then switches to the end zoom. An end zoom outside the
         * map's range scales back to the start zoom.
         */
        void animateZoom(int startZoom, int endZoom, float scale, Point pivot, boolean animate) {
            run(new ZoomAnimator(startZoom, mapView.isValidZoom(endZoom) ? endZoom : startZoom, scale, pivot, animate ? 300 : 0));
        }

        private void run(MapAnimator animation) {
            stop();
            current = animation;
            mapView.invalidate();
        }

        /**
         * An animation that has not drawn a frame yet is kept: a double tap starts its zoom just
         * before the touch down that stops animations.
         */
        void stop() {
            if (current != null && current.started) {
                current.finish(true);
                current.update();
                current = null;
            }
        }

        /**
         * Advances the running animation; called on each draw of the map.
         *
         * @return true while the animation needs more frames
         */
        boolean update() {
            if (current != null && !current.update()) {
                current = null;
            }
            return current != null;
        }
    }

    private class ZoomAnimator extends MapAnimator {
        private final int endZoom;
        private final float startScale;
        private final float endScale;
        private final Point pivot;
        private long startTime;

        ZoomAnimator(int startZoom, int endZoom, float startScale, Point pivot, int duration) {
            super(MapController.this.mapView);
            this.endZoom = endZoom;
            this.startScale = startScale;
            this.endScale = (float) Math.pow(2, endZoom - startZoom);
            this.pivot = pivot;
            setDuration(duration);
        }

        @Override
        void onStart() {
            startTime = SystemClock.uptimeMillis();
        }

        @Override
        boolean isReady() {
            float done = getDuration() == 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startTime) / (float) getDuration());
            float scale = startScale + (endScale - startScale) * done;
            mapView.scaleAt(scale, scale, pivot.x, pivot.y);
            return done < 1;
        }

        @Override
        void onFinish() {
            // The new centre is the point that the scaling brings to the middle of the screen.
            Point middle = mapView.centerPixel;
            mapView.center = mapView.getProjection().screenToGeo(
                pivot.x + Math.round((middle.x - pivot.x) / endScale),
                pivot.y + Math.round((middle.y - pivot.y) / endScale));
            mapView.zoomLevel = endZoom;
            mapView.scaleAt(1, 1, 0, 0);
            mapView.invalidate();
        }
    }

    private class FlingAnimator extends MapAnimator {
        private final Scroller scroller;
        private int lastX;
        private int lastY;

        FlingAnimator(Point start, float velocityX, float velocityY) {
            super(MapController.this.mapView);
            scroller = new Scroller(mapView.getContext());
            scroller.fling(start.x, start.y, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            lastX = start.x;
            lastY = start.y;
        }

        @Override
        void onStart() {
        }

        @Override
        boolean isReady() {
            boolean moving = scroller.computeScrollOffset();
            // The map follows the finger, so the centre moves against the fling.
            Point middle = mapView.centerPixel;
            mapView.center = mapView.getProjection().screenToGeo(
                middle.x - (scroller.getCurrX() - lastX), middle.y - (scroller.getCurrY() - lastY));
            lastX = scroller.getCurrX();
            lastY = scroller.getCurrY();
            return moving;
        }

        @Override
        void onFinish() {
        }
    }
}
