package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker: keeps its position and draggable flag, so the map screens can
 * move it without the map renderer. Snippet, tag and info window only change what is drawn, so
 * they are taken and not kept. A marker belongs to the GoogleMap that made it until remove() is
 * called.
 */
public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private final boolean draggable;

    /**
     * Made by GoogleMap.addMarker from the options the app passed in; markers is the map's list
     * of markers, which this marker leaves on remove().
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setSnippet(String snippet) {
    }

    public void setTag(Object tag) {
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        markers.remove(this);
    }
}
