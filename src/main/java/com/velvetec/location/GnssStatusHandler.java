/*
 * Turns a GnssStatus snapshot into SatelliteInfo entries in the shared satellite map, for the
 * GnssStatusCallback that owns it.
 */
package com.velvetec.location;

import android.location.GnssStatus;
import android.location.LocationManager;

import androidx.annotation.Nullable;

class GnssStatusHandler extends AbstractSatelliteTracker
{

    final GnssStatusCallback _callback;


    GnssStatusHandler(GnssStatusCallback callback) {
        super();
        _callback = callback;
    }

    @Override
    void updateSatellites(LocationManager locationManager, @Nullable GnssStatus status, int eventType)
    {
        // Once a first fix is reported, later status updates leave the map, fix flag and timeout
        // as they are.
        if (!_firstFixReported)
        {
            _fixAvailable = false;
            _timeout = 10000L;

            if (status != null)
            {
                int svCount = status.getSatelliteCount();
                for (int i = 0; i < svCount; i++)
                {
                    try
                    {
                        SatelliteInfo satellite = new SatelliteInfo(status.getSvid(i),
                                status.getAzimuthDegrees(i),
                                status.getElevationDegrees(i),
                                status.usedInFix(i),
                                status.hasAlmanacData(i),
                                status.hasEphemerisData(i),
                                status.getCn0DbHz(i),
                                status.getConstellationType(i));

                        _satellites.put(status.getSvid(i), satellite);
                    }
                    catch (Exception error) { }
                }
                // Passes the full satellite count, including any entries that were skipped.
                updateTimeout(svCount);
            }
        }
    }
}
