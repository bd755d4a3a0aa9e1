package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: receives the GoogleMap of a SupportMapFragment
 * once the fragment's view exists.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
