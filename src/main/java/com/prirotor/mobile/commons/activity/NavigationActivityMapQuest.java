/*
 * Shows a map screen. onCreate points the volume keys at the music stream, then setUpMap inflates
 * the layout, sets zoom 13 and a fixed centre, and adds a RouteOverlay that draws on the same
 * MapView.
 */
package com.prirotor.mobile.commons.activity;

import android.media.AudioManager;
import android.os.Bundle;

import com.solviren.android.maps.GeoPoint;
import com.solviren.android.maps.MapActivity;
import com.solviren.android.maps.MapController;
import com.solviren.android.maps.MapView;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.overlays.RouteOverlay;

/**
 * This is a MapQuestActivity activity which displays a map.
 */
public class NavigationActivityMapQuest extends MapActivity {
    private static final String TAG = NavigationActivityMapQuest.class.getSimpleName();
    private MapView mapView;

    private RouteOverlay overlay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setUpMap();
    }

    private void setUpMap() {
        setContentView(R.layout.activity_navigation);

        mapView = (MapView) findViewById(R.id.map);

        final MapController controller = mapView.getController();
        controller.setZoom(13); // set zoom level
        controller.setCenter(new GeoPoint(44.4325, 26.103889)); // set center point to Bucharest

        // The overlay gets the application context and this MapView, then joins the view's overlay
        // list.
        overlay = new RouteOverlay(getApplicationContext(), mapView);
        mapView.getOverlays().add(overlay);
    }
}
