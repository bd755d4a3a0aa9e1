package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: takes the on/off state of the map controls the screens
 * set. With no renderer no control is drawn, so nothing is kept.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
