/*
 * Holds the satellite and fix state shared by the two status trackers, and picks which listener to
 * build from the platform's capabilities. A listener owns one tracker and forwards its callbacks
 * to start, stop, reportFirstFix, updateSatellites and processNmea, while the
 * SatelliteStatusSource getters read the fields those calls set. start and stop reset the fix
 * flag, time to first fix and timeout, but leave _firstFixReported set once a first fix arrives.
 * Subclasses check that flag before refreshing satellites.
 */
package com.velvetec.location;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.velvetec.compat.Capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractSatelliteTracker implements SatelliteStatusSource
{
    protected int _timeToFirstFix = -1;
    protected GpsStatus _gpsStatus = null;
    protected GpsLocation _lastLocation = null;
    protected boolean _firstFixReported = false;
    protected boolean _started = false;
    protected boolean _fixAvailable = false;
    /**
     * Timeout in milliseconds. The lifecycle calls restore it to 30000, subclasses drop it to
     * 10000 while scanning, and updateTimeout may derive it from the time to first fix.
     */
    protected long _timeout = 30000L; //30 seconds timeout by default.

    /**
     * Keyed by satellite id, so a later entry with the same key replaces the earlier one.
     * getSatellites hands out this live map itself.
     */
    protected Map<Integer, SatelliteInfo> _satellites = new LinkedHashMap<Integer, SatelliteInfo>();

    static SatelliteStatusSource create () {
        if (Capabilities.isGnssStatusSupported()) {
            return new GnssStatusCallback();
        } else {
            return new LegacyGpsListener();
        }
    }

    @Override
    public synchronized Map<Integer, SatelliteInfo> getSatellites ()
    {
        return _satellites;
    }

    @Override
    public synchronized boolean hasFix () {
        return _fixAvailable;
    }

    @Override
    public GpsLocation getLastLocation ()
    {
        return _lastLocation;
    }

    @Override
    public synchronized long getTimeout() {
        return _timeout;
    }

    @Override
    public void reset() {
        _lastLocation = null;
    }

    void start (LocationManager locationManager, int eventType)
    {
        _timeToFirstFix = -1;
        _started = true;
        _fixAvailable = false;
        _timeout = 30000L;
    }

    void stop (LocationManager locationManager, int eventType)
    {
        _timeToFirstFix = -1;
        _started = false;
        _fixAvailable = false;
        _timeout = 30000L;
    }

    void reportFirstFix (LocationManager locationManager, int eventType, int ttffMillis)
    {
        _timeout = 30000L;
        _firstFixReported = true;
        _fixAvailable = true;
        _timeToFirstFix = ttffMillis;
    }

    /**
     * With three or fewer satellites and a known time to first fix under 60 s, sets the timeout to
     * that time plus 10 s and marks a fix. For example, svCount 2 and 5000 ms gives 15000.
     * Otherwise the timeout is left as it is.
     */
    protected void updateTimeout (int svCount)
    {
        if (3 >= svCount)
        {
            int timeToFirstFix = _timeToFirstFix;
            if (timeToFirstFix > 0 && timeToFirstFix < 60000)
            {
                _timeout = timeToFirstFix + 10000;
                _fixAvailable = true;
            }
        }
    }

    /**
     * Creates _lastLocation lazily on the first recognised sentence, so after reset the next
     * sentence starts a fresh location. Unrecognised sentences leave it untouched.
     */
    protected void processNmea (String nmea, long timestamp) {
        if (NmeaParser.isNmeaSentence(nmea)) {
            if (null == _lastLocation) {
                _lastLocation = new GpsLocation();
            }

            NmeaParser.parseSentence (nmea, _lastLocation);
        }
    }

    abstract void updateSatellites (LocationManager locationManager, @Nullable GnssStatus status, int eventType);
}
