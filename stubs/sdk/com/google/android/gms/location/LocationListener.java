/*
 * Stand-in for Google Play services' fused LocationListener (com.google.android.gms.location).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
