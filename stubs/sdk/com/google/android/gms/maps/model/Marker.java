/*
 * Stand-in for the Google Maps Android API's Marker (com.google.android.gms.maps.model): a marker of the stand-in
 * GoogleMap. At most one marker of a map shows its info window (its title).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> mapMarkers;
    private final View mapView;
    private boolean infoWindowShown;

    // Made by GoogleMap.addMarker, which hands in its marker list and view.
    public Marker(MarkerOptions options, List<Marker> mapMarkers, View mapView) {
        this.position = options.position;
        this.title = options.title;
        this.mapMarkers = mapMarkers;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        for (Marker marker : mapMarkers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown && mapMarkers.contains(this);
    }
}
