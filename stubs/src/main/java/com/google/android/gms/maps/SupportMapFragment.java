/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: the fragment that holds
 * a map. Its view is the map's plain view (see GoogleMap); the map's my-location layer takes
 * positions from the location source only while the fragment is resumed.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMap().newView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        getMap().activateLocation();
    }

    @Override
    public void onPause() {
        getMap().deactivateLocation();
        super.onPause();
    }
}
