/*
 * Receives the first location on connecting, each later location change, and a connection failure
 * as an error code.
 */
package com.wh.us.interfaces;

import android.location.Location;

public interface WHLocationChangeListener {

    void onLocationConnected(Location location);
    void onLocationChange(Location location);
    void onLocationConnectionFailed(int errorCode);

}
