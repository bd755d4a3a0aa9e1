package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: collects position and the draggable flag in builder
 * style; GoogleMap.addMarker turns them into a Marker. Title and snippet only change what is
 * drawn, so they are taken and not kept.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean draggable;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
