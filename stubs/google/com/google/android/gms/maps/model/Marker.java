package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker: keeps position, title, snippet, tag, the draggable flag and
 * whether its info window is showing, so the map screens can move and relabel it without the
 * map renderer. A marker belongs to the GoogleMap that made it until remove() is called.
 */
public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker from the options the app passed in; markers is the map's list
     * of markers, which this marker leaves on remove().
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Takes the marker off its map; its info window closes with it.
     */
    public void remove() {
        infoWindowShown = false;
        markers.remove(this);
    }
}
