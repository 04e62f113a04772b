/*
 * Stand-in for the Google Maps Android API's OnMapReadyCallback (com.google.android.gms.maps).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
