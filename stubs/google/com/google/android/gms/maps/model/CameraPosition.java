package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition: the point the map is centred on and its zoom level,
 * as read back by the map screens after they move the camera.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * A null target is kept here; the maps library throws on it.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
