package com.garsazo.platform.device;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The GpsSensor class is used to receive notification from the Android LocationManager
 * and provide GpsReading objects to listeners.
 */
public class GpsSensor implements android.location.GpsStatus.Listener, android.location.LocationListener, ReadingSource {
	/**
	 * Number of GPS satellites used in the current fix
	 */
	private int satelliteCount = 0;
	
	/**
	 * The listeners that are currently registered
	 */	
	private HashSet listeners = new HashSet();

    /**
     * Handle a last known location from the LocationManager.
     */
    private void handleLocation(Location location) {
        if (location != null) {
        	// Ignore locations whose time lies in the future
            long currentTime;
            long locationTime;

            // Android 4.2 and above has a fancier way of getting location time.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                // Both times are taken on the elapsed-realtime clock so the age is not skewed when
                // the wall clock is changed.
                currentTime = SystemClock.elapsedRealtime();
                // The fix time comes in nanoseconds and is divided down to milliseconds to match
                // elapsedRealtime().
                locationTime = location.getElapsedRealtimeNanos() / 1000000;
            } else {
                // Before API 17 there is no elapsed-realtime fix time, so both sides fall back to
                // wall-clock milliseconds.
                currentTime = System.currentTimeMillis();
                locationTime = location.getTime();
            }

            long age = currentTime - locationTime;
            
            // A negative age means a fix stamped in the future; such locations are dropped rather
            // than dispatched.
            if (age >= 0) {
	        	DebugLog.logVerbose("GpsSensor: Last known location from " + location.getProvider() + " provider, age " + (age / 1000) + "s, accuracy " + location.getAccuracy());
	        	// The read time is moved back by the age, e.g. a fix 5000 ms old read at elapsed
	        	// 100000 gets read time 95000.
	        	dispatchLocation(location, SystemClock.elapsedRealtime() - age);
            }
        }
    }

    /**
     * Dispatch a location to all listeners
     */
    private void dispatchLocation(Location location, long readTime) {
        if (location != null) {
        	// The whole dispatch runs under the listener lock, so add and remove calls wait until
        	// every listener has had the reading.
        	synchronized (listeners) {
        		// With no listeners there is nothing to build, so the reading is not created at
        		// all.
        		if (listeners.isEmpty())
        			return;
        	
	        	int locProvider;
	        	int satCount = -1;
	        	
	        	// Provider code: 2 for the network provider, 1 for GPS and any other provider
	        	if (location.getProvider().equals("network")) {
	        		locProvider = 2;
	        	} else {
	                locProvider = 1;
	        	}
	
	            // Satellites are in the extras for some providers, not all though.
	            Bundle extras = location.getExtras();
	
	            if (extras != null) {
	            	// A missing "satellites" extra yields -1, which is then treated as unknown.
	            	satCount = extras.getInt("satellites", -1);
	            }
	            	
	            // If no sats in the extras, maybe we set it from the onGpsStatusChanged method
	            if (satCount == -1) {
	            	// This may still be -1 after start() reset the count and before any satellite
	            	// status event arrived.
	            	satCount = satelliteCount;
	            }
	            
	            GpsReading reading = new GpsReading(location.getLatitude(), 
	                					location.getLongitude(), 
						                location.getAccuracy(),
						                location.getBearing(),
						                location.getAltitude(),
						                location.getSpeed(),
						                satCount,
						                location.getTime(),
						                readTime,
						                locProvider);
	            
                ReadingSource.Listener listener;
	            
	            // Listeners are called on the thread that delivered the location, while the lock
	            // is held.
	            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
	            	listener = (Listener) i.next();
	            	
	            	listener.onReading(reading);
	            }
        	}
        }
    }
    
    private static GpsSensor instance = null;
    
    /**
     * Protected so that callers go through getInstance() and share one sensor.
     */
    protected GpsSensor() {
    }
    
    /**
     * Get the singleton instance of this class
     * 
     * @return single class instance
     */
    public static synchronized GpsSensor getInstance() {
    	// Created lazily on first use; the method is synchronized so two threads cannot each
    	// create one.
    	if (instance == null) {
    		instance = new GpsSensor();
        }
        
    	return instance;
    }
    
    /**
     * Remove the location and GPS status listeners from the LocationManager
     * and reset the satellite count.
     */
    public void start() {
    	// Remove the location listeners
        Handler handler = AppPermissions.getHandler();
        // The removal is posted to the shared handler so it runs on the same thread as the
        // registration in setEnabled().
        handler.post(new Runnable() {
            public void run() {
                try {
                    LocationManager locationManager = (LocationManager)
                            AppPermissions.getContext().getSystemService(Context.LOCATION_SERVICE);

                    locationManager.removeGpsStatusListener(GpsSensor.this);
                    locationManager.removeUpdates(GpsSensor.this);
                }  catch (Exception e) {
                    DebugLog.logException("GpsSensor: Error removing location updates from LocationManager - " + e.getMessage());
                }
            }
        });
        
    	// The count is reset at once, before the posted removal has run, so a late reading may
    	// still carry -1.
    	satelliteCount = -1;
    }

    
    /**
     * Add a listener for reading events
     * 
     * @param listener the listener that should receive reading events
     */
    public void addListener(ReadingSource.Listener listener) {
    	synchronized (listeners) {
    		// Held in a set, so adding the same listener twice leaves one entry and one callback
    		// per reading.
    		listeners.add(listener);    		
    	
    	}
    }
    
    /**
     * Set up the location listeners. In network-only mode no GPS
     * updates are requested.
     * 
     * @param networkOnly true if only network based positions should be reported
     */
    public void setEnabled(final boolean networkOnly) {
        // Start the providers
        Handler handler = AppPermissions.getHandler();
        // Registration is posted to the handler so the LocationManager callbacks are tied to that
        // handler's thread.
        handler.post(new Runnable() {
            public void run() {
                try {
                    DebugLog.logVerbose("GpsSensor: Network-only mode = " + networkOnly);

                    LocationManager locationManager = (LocationManager)
                            AppPermissions.getContext().getSystemService(Context.LOCATION_SERVICE);
                    
                    // GPS needs the fine location permission and a GPS provider
                    boolean enableGps = AppPermissions.hasPermission("android.permission.ACCESS_FINE_LOCATION");

                    if (!enableGps) {
                        DebugLog.logException("GpsSensor: Fine location permission is not enabled");
                    } else if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                        // The permission is held but the device has no GPS provider, so GPS stays
                        // off without an error log.
                        enableGps = false;
                    }

                    // Network needs the coarse location permission and a network provider
                    boolean enableNetwork = AppPermissions.hasPermission("android.permission.ACCESS_COARSE_LOCATION");

                    if (!enableNetwork) {
                        DebugLog.logException("GpsSensor: Coarse location permission is not enabled");
                    } else if (!locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                        // Same as for GPS: no network provider means no network updates, with no
                        // error log.
                        enableNetwork = false;
                    }

                    if (enableGps) {
                        // Get last known location but don't set it in the location manager.
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        // The cached GPS fix is dispatched even in network-only mode; only live
                        // GPS updates are skipped.
                        handleLocation(location);

                        // Don't setup notification ticks if we're in network only mode
                        if (!networkOnly) {
                            // Zero interval and zero distance ask for every update the provider
                            // produces.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, GpsSensor.this);
                            locationManager.addGpsStatusListener(GpsSensor.this);
                        }
                    }

                    if (enableNetwork) {
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        handleLocation(location);

                        // Network updates are requested whenever allowed, whatever the networkOnly
                        // flag says.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, GpsSensor.this);
                    }
                } catch (Exception e) {
                    DebugLog.logException("GpsSensor: Error requesting location updates from LocationManager - " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * Remove a listener of sensor events
     * 
     * @param listener the listener to be removed
     */
    public void removeListener(ReadingSource.Listener listener) {
    	synchronized (listeners) {    		
    		listeners.remove(listener);
    	}
    }

    /**
     * Satellite update from the location manager
     */
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            try {
                // Count the satellites used in the current fix
                LocationManager locationManager = (LocationManager)
                        AppPermissions.getContext().getSystemService(Context.LOCATION_SERVICE);
                    
                // Passing null lets the LocationManager allocate a new GpsStatus on each event.
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable satellites = gpsStatus.getSatellites();
                
                int satCount = 0;
                
                GpsSatellite sat;
                
            	for (Iterator i = satellites.iterator(); i.hasNext(); ) {
            		sat = (GpsSatellite) i.next();
            		
            		// Only satellites used in the fix are counted, not all those in view.
            		if (sat.usedInFix()) {
            			satCount++;
            		}
            	}
            
            	// This count is only used for readings whose extras carry no satellite count.
            	satelliteCount = satCount;
            } catch (Exception e) {
            	DebugLog.logException("GpsSensor: Error getting number of satellites - " + e.getMessage());
            }
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
        	DebugLog.logVerbose("GpsSensor: Got GPS fix");
        }
    }

    /**
     * Handle the notification of a position update from the location manager.
     */
    public void onLocationChanged(Location location) {
        try {
            DebugLog.logVerbose("GpsSensor: Got location from " + location.getProvider() + " provider, accuracy " + location.getAccuracy());

        	if (android.os.Build.VERSION.SDK_INT >= 17) {
                // On API 17 and above the read time is the fix's own elapsed-realtime time in
                // milliseconds, not the time of delivery.
                dispatchLocation(location, location.getElapsedRealtimeNanos() / 1000000);
            } else {
                // Older platforms use the delivery time as the read time.
                dispatchLocation(location, SystemClock.elapsedRealtime());
            }
        } catch (Exception e) {
            DebugLog.logException("GpsSensor: Exception handling onLocationChanged " + e.getMessage());
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extra) {
    }
}
