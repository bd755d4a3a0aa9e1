package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: keeps the markers, camera position, map type and the map
 * click and marker drag listeners the app sets, so the app's code runs without the map renderer.
 * Since nothing is drawn and nobody can touch the map, the methods clickMap and dragMarker stand
 * in for the user's touch: they deliver a tap or a drag to the listeners just as the renderer
 * would. Padding, the my-location layer and the marker click listener only change what is drawn
 * or touched, so they are taken and not kept.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener onMapClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    /**
     * Called with the point of a tap on the map (not on a marker).
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /**
     * Called on a tap on a marker; returning true means the tap was handled.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Called when a draggable marker is picked up, moved and let go.
     */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /**
     * Made by SupportMapFragment, one per fragment.
     */
    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.getZoom() != null ? update.getZoom() : cameraPosition.zoom;
        cameraPosition = new CameraPosition(update.getTarget(), zoom);
    }

    /**
     * With nothing drawn there is no animation: the camera is at its new place at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Ignored here, whereas the real map uses padding to move its controls and the centre of the
     * camera.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * The real GoogleMap throws SecurityException here without location permission, while this
     * stub accepts either value with no check.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /**
     * Stands in for the user's tap on the map at point: the map click listener, if set, gets the
     * point.
     */
    public void clickMap(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * Stands in for the user's long press and drag of a marker to point. As on a real map, only a
     * draggable marker that is on this map moves: its position is set to point and the drag
     * listener, if set, gets start, drag and end in that order. Returns whether the marker moved.
     */
    public boolean dragMarker(Marker marker, LatLng point) {
        if (!marker.isDraggable() || !markers.contains(marker)) {
            return false;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(point);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }
}
