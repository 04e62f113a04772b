/*
 * Stand-in for the Google Maps Android API's CameraPosition (com.google.android.gms.maps.model): where the stand-in
 * map looks (its centre) and its zoom level.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
