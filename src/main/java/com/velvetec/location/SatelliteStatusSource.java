/*
 * Read-side view of tracker state, implemented by both listeners and the tracker base.
 */
package com.velvetec.location;

import java.util.Map;

public interface SatelliteStatusSource
{
    Map<Integer, SatelliteInfo> getSatellites ();
    boolean hasFix ();
    GpsLocation getLastLocation();
    long getTimeout();
    void reset ();
}
