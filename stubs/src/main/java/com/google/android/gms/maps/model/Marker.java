/*
 * Stand-in for the Google Maps Android API v2, which no registry serves: a marker on the map,
 * made by GoogleMap.addMarker. The map moves it while it is dragged.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable changed;
    private LatLng position;

    /** Made by the map: owner is the map's marker list, changed redraws the map. */
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.id = id;
        this.options = options;
        this.owner = owner;
        this.changed = changed;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
