/*
 * Reads satellite data from the legacy GpsStatus API for LegacyGpsListener, reusing one GpsStatus
 * object across queries.
 */
package com.velvetec.location;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.LocationManager;

class GpsStatusHandler extends AbstractSatelliteTracker {

    final LegacyGpsListener _listener;

    GpsStatusHandler(LegacyGpsListener listener) {
        super();
        _listener = listener;
    }

    @Override
    void reportFirstFix (LocationManager locationManager, int eventType, int ttffMillis)
    {
        // Ignores ttffMillis and takes the time to first fix from a fresh GpsStatus, so
        // locationManager must not be null here.
        _gpsStatus = locationManager.getGpsStatus(_gpsStatus);
        super.reportFirstFix (locationManager, eventType, _gpsStatus.getTimeToFirstFix());
    }

    @Override
    void updateSatellites(LocationManager locationManager, GnssStatus status, int eventType)
    {
        if (!_firstFixReported)
        {
            _fixAvailable = false;
            _timeout = 10000L;

            _gpsStatus = locationManager.getGpsStatus(_gpsStatus);
            // Stored before updateTimeout runs, because updateTimeout derives the timeout from it.
            _timeToFirstFix = _gpsStatus.getTimeToFirstFix();

            int svCount = 0;
            for (GpsSatellite satellite : _gpsStatus.getSatellites())
            {
                // Null entries still count toward svCount but are not stored. Entries are keyed by
                // PRN.
                svCount++;
                if (satellite != null) _satellites.put(satellite.getPrn(), new SatelliteInfo(satellite));
            }
            updateTimeout(svCount);
        }
    }
}
