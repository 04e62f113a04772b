/*
 * Receives platform GNSS status and NMEA callbacks and forwards each to its own GnssStatusHandler,
 * which holds the state the SatelliteStatusSource getters return. Lifecycle and first-fix calls
 * pass a null LocationManager, which the base tracker's start, stop and reportFirstFix do not use.
 * Only satellite updates look up the location service.
 */
package com.velvetec.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;

import com.velvetec.compat.AppContextHolder;

import java.util.Map;

@TargetApi(24)
public class GnssStatusCallback extends GnssStatus.Callback implements SatelliteStatusSource, OnNmeaMessageListener
{
    private AbstractSatelliteTracker _tracker = new GnssStatusHandler(this);

    @Override
    public Map<Integer, SatelliteInfo> getSatellites()
    {
        return _tracker.getSatellites();
    }

    @Override
    public synchronized boolean hasFix()
    {
        return _tracker.hasFix();
    }

    @Override
    public GpsLocation getLastLocation()
    {
        return _tracker.getLastLocation();
    }

    @Override
    public synchronized long getTimeout()
    {
        return _tracker.getTimeout();
    }

    @Override
    public void reset()
    {
        _tracker.reset();
    }

    @Override
    public void onFirstFix(int ttffMillis)
    {
        super.onFirstFix(ttffMillis);
        // The platform-reported time to first fix is passed through unchanged, unlike the legacy
        // path, which rereads it from GpsStatus.
        _tracker.reportFirstFix(null, 3, ttffMillis);
    }

    @Override
    public void onNmeaMessage(String nmea, long timestamp)
    {
        _tracker.processNmea(nmea, timestamp);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status)
    {
        super.onSatelliteStatusChanged(status);

        // A LocationManager is fetched from the application context on each status change.
        _tracker.updateSatellites((LocationManager) AppContextHolder.getSystemService(Context.LOCATION_SERVICE), status, 4);
    }

    @Override
    public void onStarted()
    {
        super.onStarted();

        _tracker.start((LocationManager) null, 1);
    }

    @Override
    public void onStopped()
    {
        super.onStopped();

        _tracker.stop(null, 2);
    }
}
