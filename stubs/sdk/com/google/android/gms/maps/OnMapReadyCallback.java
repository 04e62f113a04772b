/*
 * Stand-in for the Google Maps Android API's OnMapReadyCallback (com.google.android.gms.maps).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
