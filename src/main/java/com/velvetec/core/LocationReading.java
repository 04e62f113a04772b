package com.velvetec.core;

import android.location.Location;

/**
 * One location a provider delivered during a scan, with the time in milliseconds since the scan
 * started. Readings of the external provider also carry its request, response and error code.
 * Readings order by that time, then by the location's own time.
 */
public class LocationReading implements Comparable<LocationReading> {
    protected final Location location;
    protected final long timestamp;
    protected final String request;
    protected final String response;
    protected final int code;

    public LocationReading(Location location, long timestamp, String request, String response, int code) {
        this.location = location;
        this.timestamp = timestamp;
        this.request = request;
        this.response = response;
        this.code = code;
    }

    public Location getLocation() {
        return location;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRequest() {
        return request;
    }

    public String getResponse() {
        return response;
    }

    public int getCode() {
        return code;
    }

    /**
     * A reading is valid when it holds a location and no error code.
     */
    public boolean isValid() {
        return location != null && code == 0;
    }

    @Override
    public int compareTo(LocationReading other) {
        int order = Long.compare(timestamp, other.timestamp);
        if (order == 0) {
            order = Long.compare(location.getTime(), other.location.getTime());
        }
        if (order == 0) {
            order = Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
        }
        return order;
    }
}
