/*
 * Shows an OSMDroid map with built-in zoom buttons and multi-touch gestures. Its tiles come from
 * an XYTileSource whose base address is read from a system property, and it opens at zoom 13
 * around a fixed point.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prirotor.mobile.commons.R;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * This is a OSMDroid activity which displays a map.
 */
public class NavigationActivityOsmDroid extends FragmentActivity {
    private static final String TAG = NavigationActivityOsmDroid.class.getSimpleName();
    private MapView mapView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpMap();
    }

    private void setUpMap() {
        setContentView(R.layout.activity_navigation_osmdroid);

        mapView = (MapView) findViewById(R.id.mapview);
        // Built-in buttons and pinch gestures are both enabled for zooming.
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        // Mapnik tiles from the tile host setting, by default OpenStreetMap's.
        mapView.setTileSource(new XYTileSource("Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png",
                new String[] { System.getProperty("prirotor.tiles.host", "http://c.tile.openstreetmap.org") + "/" }));

        // The zoom is set before the centre point.
        mapView.getController().setZoom(13);
        mapView.getController().setCenter(new GeoPoint(44.4325, 26.103889));
    }
}
