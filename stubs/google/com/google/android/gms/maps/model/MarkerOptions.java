package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: collects position, title, snippet and the draggable
 * flag in builder style; GoogleMap.addMarker turns them into a Marker.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
