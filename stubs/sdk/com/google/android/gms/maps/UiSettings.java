/*
 * Stand-in for the Google Maps Android API's UiSettings (com.google.android.gms.maps). The stand-in map draws no
 * controls, so there is nothing to switch.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
