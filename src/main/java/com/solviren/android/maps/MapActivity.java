/*
 * Forwards the activity's pause, resume, stop and destroy callbacks to every registered MapView,
 * then calls the superclass method. Views join and leave the list through the package-private add
 * and remove methods, and each callback loops over a copy of that list.
 */
package com.solviren.android.maps;

import android.app.Activity;

import java.util.ArrayList;

public abstract class MapActivity extends Activity {
    private ArrayList<MapView> mapViews = new ArrayList<MapView>();

    @Override
    protected void onPause() {
        for (MapView v : snapshotMapViews()) {
            v.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        for (MapView v : snapshotMapViews()) {
            v.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        for (MapView v : snapshotMapViews()) {
            v.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (MapView v : snapshotMapViews()) {
        	if (v != null){
        		v.destroy();
        	}
        }
        super.onDestroy();
    }

    /**
     * 
     * @return a copy of the managed map views
     */
    @SuppressWarnings("unchecked")
    private ArrayList<MapView> snapshotMapViews() {
    	// A shallow copy, so add or remove calls made while a loop runs change the list without
    	// breaking that loop's iteration.
    	return (ArrayList<MapView>) mapViews.clone();
    }
    
    /**
     * @param mapView to add to the managed set
     */
    void addMapView(MapView mapView){
    	mapViews.add(mapView);
    }

    /**
     * @param mapView to remove from the managed set
     */
	void removeMapView(MapView mapView) {
		mapViews.remove(mapView);
	}
}
