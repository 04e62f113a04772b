/*
 * Extends the platform Location with a satellite count, a bearing correction and a stale flag, and
 * is filled in field by field by the NMEA parsers. The parsers call markStale after each sentence.
 * That call stamps the location with the current clock the first time it turns stale.
 */
package com.velvetec.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.velvetec.compat.Capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

public class GpsLocation extends Location
{
    public GpsLocation(
            double latitude,
            double longitude,
            double altitude,
            float accuracy,
            float bearing,
            float speed,
            long gpsTime,
            long bootTime,
            float bearingCorrection,
            int satelliteCount)
    {
        super(LocationManager.GPS_PROVIDER);

        setLatitude(latitude);
        setLongitude(longitude);
        setAltitude(altitude);
        setAccuracy(accuracy);
        setBearing(bearing);
        setSpeed(speed);
        setTime(gpsTime);

        // The boot-time stamp is only written where the platform supports it; elsewhere bootTime
        // is ignored.
        if (Capabilities.isElapsedRealtimeNanosSupported())
            setElapsedRealtimeNanos(bootTime);

        _bearingCorrection = bearingCorrection;
        _satelliteCount = satelliteCount;
        _stale = false;

        setExtras(new Bundle());
    }

    public GpsLocation() {
        // All numeric fields start at zero, so the location does not turn stale until the
        // satellite count becomes positive.
        this(0d, 0d, 0d, 0f, 0f, 0f, 0L, 0L, 0f, 0);
    }

    /**
     * Field initializers run before the constructor body, so the values the constructor assigns
     * are the ones kept.
     */
    private int _satelliteCount = 0;
    private float _bearingCorrection = 0;
    private boolean _stale = false;

    private Map<Integer, SatelliteInfo> _satellites = new LinkedHashMap<Integer, SatelliteInfo>();

    public void setSatelliteCount(int count)
    {
        _satelliteCount = count;
    }

    public boolean isStale()
    {
        return _stale;
    }

    public void markStale()
    {
        // With a positive satellite count, the first call stamps wall-clock and elapsed time and
        // sets the flag, and later calls leave the stamps alone. A count of zero or less clears
        // the flag.
        if (_satelliteCount > 0) {
            if (!_stale)
            {
                try {
                    setTime(System.currentTimeMillis());
                } catch (Exception error) {
                }
                try {
                if (Capabilities.isElapsedRealtimeNanosSupported())
                {
                    setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }
                } catch (Exception error) {
                }
            }
            _stale = true;
        } else {
            _stale = false;
        }
    }

    public float getBearingCorrection ()
    {
        return _bearingCorrection;
    }

    public void setBearingCorrection (float bearingCorrection)
    {
        _bearingCorrection = bearingCorrection;
    }
}
