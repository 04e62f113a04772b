/*
 * Receives legacy GPS status events and NMEA sentences and forwards them to a GpsStatusHandler,
 * which keeps the state the SatelliteStatusSource getters return. Each status event fetches the
 * location service from the application context. It then dispatches by event type to start, stop,
 * reportFirstFix or updateSatellites, and ignores other events.
 */
package com.velvetec.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.velvetec.compat.AppContextHolder;

import java.util.Map;

public class LegacyGpsListener implements GpsStatus.Listener, SatelliteStatusSource, GpsStatus.NmeaListener
{
    private AbstractSatelliteTracker _tracker = new GpsStatusHandler(this);

    @Override
    public Map<Integer, SatelliteInfo> getSatellites ()
    {
        return _tracker.getSatellites();
    }

    @Override
    public synchronized boolean hasFix () {
        return _tracker.hasFix();
    }

    @Override
    public GpsLocation getLastLocation ()
    {
        return _tracker.getLastLocation();
    }

    @Override
    public synchronized long getTimeout() {
        return _tracker.getTimeout();
    }

    @Override
    public void reset() {
        _tracker.reset();
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        // Fetched before the switch and passed in each case, since the handler's reportFirstFix
        // and updateSatellites query status through it.
        LocationManager locationManager = (LocationManager) AppContextHolder.getSystemService(Context.LOCATION_SERVICE);

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                _tracker.start(locationManager, event);
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                _tracker.stop(locationManager, event);
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                _tracker.reportFirstFix(locationManager, event, -1); // we don't get the TTFF yet
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // No GnssStatus exists on this path, so the handler reads satellites from the
                // LocationManager instead.
                _tracker.updateSatellites(locationManager, null, event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        _tracker.processNmea(nmea, timestamp);
    }
}
