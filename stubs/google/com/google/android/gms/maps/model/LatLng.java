package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng: a fixed pair of latitude and longitude in degrees, so the
 * app's models and map screens can hold coordinates without the maps library.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, unlike the maps library, which clamps latitude to -90..90 and
     * wraps longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
