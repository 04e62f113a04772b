/*
 * Stand-in for the Google Maps Android API's CameraUpdate (com.google.android.gms.maps): a move to a point and zoom,
 * or to fit bounds inside the map view less a padding (Web Mercator, 256 dp world at zoom 0).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        }
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double west = worldX(bounds.southwest.longitude);
        double spanX = worldX(bounds.northeast.longitude) - west;
        double north = worldY(bounds.northeast.latitude);
        double spanY = worldY(bounds.southwest.latitude) - north;
        double tile = 256.0 * density;
        double fitX = spanX > 0 ? Math.log((width - 2.0 * padding) / (spanX * tile)) / Math.log(2) : MAX_ZOOM;
        double fitY = spanY > 0 ? Math.log((height - 2.0 * padding) / (spanY * tile)) / Math.log(2) : MAX_ZOOM;
        float fit = (float) Math.min(fitX, fitY);
        LatLng centre = new LatLng(latitude(north + spanY / 2), (west + spanX / 2) * 360.0 - 180.0);
        return new CameraPosition(centre, Float.isNaN(fit) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit)));
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
