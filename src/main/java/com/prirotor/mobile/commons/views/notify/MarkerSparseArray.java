package com.prirotor.mobile.commons.views.notify;

import android.util.SparseArray;

import com.google.android.gms.maps.model.Marker;

public class MarkerSparseArray  extends SparseArray {

    @Override
    public int indexOfValue(Object value) {
        return indexOfMarker((Marker) value);
    }

    /**
     * Creates a new MarkerSparseArray with an initial capacity of 10.
     */
    public MarkerSparseArray() {
        this(10);
    }

    /**
     * Creates a new MarkerSparseArray with the given initial capacity.
     */
    public MarkerSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns the index of the given marker, matched by its id,
     * or -1 if the marker is not stored.
     */
    public int indexOfMarker(Marker value) {
        final int N = size();
        for (int i = 0; i < N; i++) {
        	Marker keyMkr =   (Marker) valueAt(i);
        	if(keyMkr == null && value == null || (keyMkr != null && value != null && keyMkr.getId().equals(value.getId()))){
        		return i;
        	}
        }
        return -1;
    }

}
