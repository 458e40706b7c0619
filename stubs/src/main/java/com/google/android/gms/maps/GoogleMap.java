/*
 * Stand-in for the Google Maps Android API v2, which no registry serves. It is no map renderer:
 * it keeps the camera, the markers and the device's position, draws them as plain shapes on an
 * empty ground, and turns touches on its view into the map's listener calls. Camera changes are
 * applied at once, without animation.
 *
 * Touches, judged from the MotionEvents' times and positions only (sizes are pixels at density 1,
 * scaled by the screen density):
 * - a tap (up within the touch slop and before the long-press timeout) on the info window shown
 *   (a 160 x 48 box centred above its marker, its lower edge 32 above the marker's point) calls
 *   the info-window listener; on a marker (within 24 of its point) the marker-click listener,
 *   and unless that returns true, shows the marker's info window when it has a title and centres
 *   the camera on it; elsewhere it hides the info window;
 * - a press held past the long-press timeout (seen on the next move or up, the finger still
 *   within the slop until then) on a draggable marker starts a drag: the marker follows the
 *   finger (onMarkerDragStart, onMarkerDrag on each move, onMarkerDragEnd on up); elsewhere it
 *   calls the long-click listener with the point under the finger;
 * - a move past the slop before the timeout pans the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private CameraUpdate pendingUpdate;
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private View view;

    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private Location myLocation;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
            redraw.run();
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds update that arrives before the view has a width is held in pendingUpdate and
        // applied from onSizeChanged. The real map instead throws IllegalStateException when such
        // an update is used before layout.
        if (update.bounds != null && (view == null || view.getWidth() == 0)) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        camera = update.apply(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
        redraw.run();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * A null source leaves the my-location layer with no positions at all in this stub. The real
     * map falls back to its built-in location provider when given null.
     */
    public void setLocationSource(LocationSource source) {
        deactivateLocation();
        locationSource = source;
        activateLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else {
            deactivateLocation();
        }
        redraw.run();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last position the location source gave, or null while the layer is off. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    void activateLocation() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        }
    }

    void deactivateLocation() {
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    View newView(Context context) {
        view = new Surface(context);
        return view;
    }

    private final class Surface extends View {

        private final float density = getResources().getDisplayMetrics().density;
        private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX, downY, lastX, lastY;
        private long downTime;
        private boolean moved, longPressed;
        private Marker dragged;

        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (pendingUpdate != null && w > 0) {
                moveCamera(pendingUpdate);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            // Only one finger is read: the pointer-down and pointer-up actions of other fingers
            // fall through unhandled. Pinch zoom and double-tap zoom, which the real map performs,
            // therefore do nothing here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    downTime = event.getEventTime();
                    moved = longPressed = false;
                    dragged = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    checkLongPress(event);
                    if (dragged != null) {
                        dragTo(x, y);
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(dragged);
                        }
                    } else if (!longPressed && (moved || Math.hypot(x - downX, y - downY) > touchSlop)) {
                        moved = true;
                        camera = new CameraPosition(getProjection().at(getWidth() / 2f + lastX - x,
                                getHeight() / 2f + lastY - y), camera.zoom);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                    if (up) {
                        checkLongPress(event);
                    }
                    if (dragged != null) {
                        if (up) {
                            dragTo(x, y);
                        }
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(dragged);
                        }
                        dragged = null;
                    } else if (up && !moved && !longPressed && Math.hypot(x - downX, y - downY) <= touchSlop) {
                        tap(x, y);
                    }
                    break;
            }
            return true;
        }

        private void checkLongPress(MotionEvent event) {
            if (moved || longPressed || event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                return;
            }
            longPressed = true;
            Marker marker = markerAt(downX, downY);
            if (marker != null && marker.isDraggable()) {
                dragged = marker;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(marker);
                }
            } else if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(getProjection().at(downX, downY));
            }
        }

        private void dragTo(float x, float y) {
            dragged.setPosition(getProjection().at(x, y));
        }

        private void tap(float x, float y) {
            if (infoWindowMarker != null && markers.contains(infoWindowMarker)
                    && infoWindow(infoWindowMarker).contains(x, y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
                return;
            }
            Marker marker = markerAt(x, y);
            if (marker == null) {
                infoWindowMarker = null;
            } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                infoWindowMarker = marker.getTitle() != null ? marker : null;
                camera = new CameraPosition(marker.getPosition(), camera.zoom);
            }
            invalidate();
        }

        /** The topmost marker whose point lies within 24 (times the density) of x, y. */
        private Marker markerAt(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Point point = projection.toScreenLocation(markers.get(i).getPosition());
                if (Math.abs(point.x - x) <= 24 * density && Math.abs(point.y - y) <= 24 * density) {
                    return markers.get(i);
                }
            }
            return null;
        }

        private RectF infoWindow(Marker marker) {
            Point point = getProjection().toScreenLocation(marker.getPosition());
            return new RectF(point.x - 80 * density, point.y - 80 * density, point.x + 80 * density, point.y - 32 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFE8E4D8);
            Projection projection = getProjection();
            if (getMyLocation() != null) {
                Point point = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(point.x, point.y, 8 * density, paint);
            }
            for (Marker marker : markers) {
                Point point = projection.toScreenLocation(marker.getPosition());
                // Every marker is drawn as the same circle, red or amber while dragged. Any icon
                // set through MarkerOptions is ignored, where the real map draws that bitmap.
                paint.setColor(marker == dragged ? 0xFFF9A825 : 0xFFD32F2F);
                canvas.drawCircle(point.x, point.y, 10 * density, paint);
            }
            if (infoWindowMarker != null && markers.contains(infoWindowMarker)) {
                RectF box = infoWindow(infoWindowMarker);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(box, paint);
                paint.setColor(0xFF212121);
                paint.setTextSize(14 * density);
                canvas.drawText(infoWindowMarker.getTitle(), box.left + 8 * density, box.top + 20 * density, paint);
                if (infoWindowMarker.getSnippet() != null) {
                    paint.setTextSize(12 * density);
                    canvas.drawText(infoWindowMarker.getSnippet(), box.left + 8 * density, box.top + 38 * density, paint);
                }
            }
        }
    }
}
