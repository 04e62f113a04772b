/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms.location). Without Play
 * services it hands on to the platform LocationManager: the last location is the newest of the providers' last
 * known ones, and updates come from the platform providers the request's priority picks (high accuracy: gps and
 * network; balanced and low power: network; no power: passive), forwarded as "fused" fixes on the caller's looper.
 * Updates stop when the client disconnects, as they do with Play services.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String FUSED = "fused";

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    // Null until the client is connected or while no provider has a fix.
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        LocationManager manager = manager(client);
        Location latest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        return latest == null ? null : fused(latest);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkConnected(client);
        LocationManager manager = manager(client);
        Forwarder previous = forwarders.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        Forwarder forwarder = new Forwarder(client, listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // The platform call takes one time: the shortest gap the request allows between fixes.
        long minTime = Math.min(request.interval, request.fastestInterval);
        for (String provider : request.providers()) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0f, forwarder, looper);
            }
        }
        forwarders.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fused(Location location) {
        Location fused = new Location(location);
        fused.setProvider(FUSED);
        return fused;
    }

    private final class Forwarder implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationListener listener;

        Forwarder(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                manager(client).removeUpdates(this);
                forwarders.remove(listener, this);
                return;
            }
            listener.onLocationChanged(fused(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
