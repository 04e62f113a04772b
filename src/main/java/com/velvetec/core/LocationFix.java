package com.velvetec.core;

import android.location.Location;

/**
 * A reading as the locator records it, marked with whether its provider was still active.
 */
public class LocationFix extends LocationReading {
    private boolean activeProvider = true;

    public LocationFix(Location location, long elapsedTime) {
        super(location, elapsedTime, null, null, 0);
    }

    public LocationFix(Location location, long elapsedTime, String request, String response, int errorCode) {
        super(location, elapsedTime, request, response, errorCode);
    }

    public void setActiveProvider(boolean activeProvider) {
        this.activeProvider = activeProvider;
    }
}
