/*
 * Stand-in for the Google Maps Android API's UiSettings (com.google.android.gms.maps). The stand-in map draws no
 * controls, so there is nothing to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
