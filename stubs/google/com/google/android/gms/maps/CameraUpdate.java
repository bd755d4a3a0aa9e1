package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate: a move of the camera to a target point, with a zoom
 * level or, when the zoom is null, keeping the current one.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    /**
     * The zoom level to move to, or null to keep the current one.
     */
    public Float getZoom() {
        return zoom;
    }
}
