/*
 * Draws the current route's direction polyline as one stroked path on each draw pass, skipping the
 * shadow pass and any route that is not optimized. The paint, path and point are kept in fields
 * and reused on every draw rather than made per frame.
 */
package com.prirotor.mobile.commons.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.solviren.android.maps.GeoPoint;
import com.solviren.android.maps.MapView;
import com.solviren.android.maps.Overlay;
import com.solviren.android.maps.Projection;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.routing.provider.google.model.Coordinates;

/**
 * Draws the line of the current route's directions on the map.
 */
public class RouteOverlay extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Point point = new Point();

    public RouteOverlay(Context context, MapView mapView) {
        // Alpha 180 of 255 makes the blue line partly see-through.
        paint.setColor(Color.argb(180, 0, 90, 220));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width is 5 dp in pixels, e.g. 15 px at density 3.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void drawLayer(Canvas canvas, MapView mapView, boolean shadow) {
        PrirotorRoute route = RouteHolder.getInstance().currentRoute();
        if (shadow || route == null || !route.isOptimized()) {
            return;
        }
        Projection projection = mapView.getProjection();
        // Clears the previous frame's points while keeping the path's storage.
        path.rewind();
        boolean first = true;
        for (Coordinates c : route.getDirections().getPolyLine()) {
            projection.geoToScreen(new GeoPoint(c.getLatitude(), c.getLongitude()), point);
            // The first point starts the path and each later one extends it; an empty polyline
            // draws an empty path.
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
