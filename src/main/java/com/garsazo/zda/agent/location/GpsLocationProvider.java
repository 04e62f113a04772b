package com.garsazo.zda.agent.location;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.device.GpsReading;
import com.garsazo.platform.device.ReadingSource;
import com.garsazo.platform.device.WifiScanner;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ConfigurationManager;
import com.garsazo.zda.agent.ZdaAgent;

/**
 * Keeps the latest fresh GPS reading (type 2) and network reading (type 1) and feeds them into one
 * shared snapshot.
 */
public class GpsLocationProvider implements ReadingSource.Listener, LocationProvider {

	protected boolean started = false;
	protected ReadingSource deviceManager = null;
	private WifiScanner deviceState = null;
	protected GpsReading gpsLocation = null;
	protected GpsReading networkLocation = null;
	protected int maxAgeSeconds = -1;		// -1 = no timeout
	protected boolean gpsEnabled = false;
	/**
	 * Reported through fillLocation. start sets 5 when there is no reading source, 2 when location
	 * is unavailable, 1 when disabled by settings and 0 once started.
	 */
	private int state = 3;

	// Movement caches, one per location type
	private GpsCache gpsMovement = new GpsCache();
	private GpsCache networkMovement = new GpsCache();

	public GpsLocationProvider() {
		deviceManager = PlatformHolder.getInstance().getLocationSensor(); 
		deviceState = PlatformHolder.getInstance().getWifiSensor();
	}

	/**
	 * Feed a location into the appropriate movement cache.
	 * Only GPS and network (cell-tower) fixes are cached.
   */
	private void feedMovement(GpsReading location) {
		// Readings of any type other than 1 or 2 are never cached.
		GpsCache cache;
		if (location.getType() == 2)
			cache = gpsMovement;
		else if (location.getType() == 1)
			cache = networkMovement;
		else
			return;
		cache.store(location);
	}


	/**
	 * Stores the result in gpsEnabled so onAccuracyChanged can detect a change. GPS needs a
	 * requested accuracy above 100, location services on, and mode 2 or an enabled scanner.
	 */
	private boolean updateGpsEnabled(int _accuracy) {
		int gpsMode = ZdaAgent.getInstance().getConfigManager().getIntSetting(1011);
		// GPS mode: 0 = off, 2 = always on, otherwise follows the scanner state
		gpsEnabled = _accuracy > 100
				&& DeviceInfo.isLocationServicesEnabled()
				&& gpsMode != 0
				&& (gpsMode == 2 || deviceState.isEnabled());
		return gpsEnabled;
	}

	@Override
	public synchronized void start(int _accuracy) {

		if (deviceManager == null) {
			// no GPS on this platform.
			this.state = 5;
			return;
		}
		if (!isAvailable()) {
			this.state = 2;
			return;
		}

		// Repeated start calls do nothing once started, so configuration changes apply only after
		// stop.
		if (!started) {

			// Get the maximum consistent age value
			ConfigurationManager configurationManager = ZdaAgent.getInstance().getConfigManager();
			this.maxAgeSeconds = configurationManager.getAuxParamInt(1);
			// -2 means no per-source value, so the global setting 1003 is used.
			if (this.maxAgeSeconds == -2) {
				// Fall back to the global setting.
				this.maxAgeSeconds = configurationManager.getIntSetting(1003);
			}
			
			int locationAgent = configurationManager.getIntSetting(1010);
			if (locationAgent != 0) {
				deviceManager.addListener(this);
				deviceManager.setEnabled(updateGpsEnabled(_accuracy));
				this.started = true;
				this.state = 0;
			} else {
				// gps disabled by settings
				this.state = 1;
			}
		}
	}

	/**
	 * Handles new location data.
	 */
	@Override
	public synchronized void onReading(GpsReading newLocation) {
		// Null and stale readings are dropped and unknown types ignored, so an earlier fix stays
		// in place.
		if (newLocation != null && isFresh(newLocation)) {
			if (newLocation.getType() == 2)
				gpsLocation = newLocation;
			else if (newLocation.getType() == 1)
				networkLocation = newLocation;
		}
	}

	/**
	 * Saves current GPS data into the supplied location.
   */
	@Override
	public void fillLocation(LocationSnapshot location, boolean getMoveData) {
		location.setGpsStatus(state);
		
		if (!started || deviceManager == null)
			return;

		GpsReading currentLocation = currentLocation();
		if (currentLocation != null) {
			location.setGpsFix(currentLocation);
			
			// favour higher accuracy location data
			if (Double.isNaN(location.getAccuracy()) || currentLocation.getAccuracy() <= location.getAccuracy()) {
				location.setLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), "GPS", currentLocation.getAccuracy(), currentLocation.getFixTime());
			}
			if (getMoveData)
				feedMovement(currentLocation);
		}
	}

	@Override
	public boolean isAvailable() {
		return DeviceInfo.isNetworkLocationEnabled() || DeviceInfo.isLocationServicesEnabled();
	}

	/**
	 * Returns true if we've moved far enough since the time specified.
	 */
	@Override
	public boolean hasMovedSince(long since) {
		if (!started || deviceManager == null)
			return false;

		GpsReading currentLocation = currentLocation();
		GpsCache movement;
		if (currentLocation == null)
			return false;
		else if (currentLocation.getType() == 2)
			movement = gpsMovement;
		else if (currentLocation.getType() == 1)
			movement = networkMovement;
		else
			return false;

		// Movement is judged only by the cache matching the current reading's type.
		return movement.isExpired(since);
	}

	@Override
	public synchronized void onAccuracyChanged(int _accuracy) {
		if (started) {
			boolean wasEnabled = gpsEnabled;
			// The device is touched only when the enabled flag actually changes.
			if (updateGpsEnabled(_accuracy) != wasEnabled) {
				// Transition the state of the provider.
				deviceManager.start();
				deviceManager.setEnabled(gpsEnabled);
			}
		}
	}

	@Override
	public boolean isSupported() {
		// Assume that we support it, until we are told otherwise.
		return true;
	}

	/**
	 * Returns true if the location is newer than the max threshold.
	 */
	protected boolean isFresh(GpsReading location) {
		if (maxAgeSeconds == -1)	return true;
	
		// Age is in whole seconds, truncated. For example 4999 ms gives 4 s, which is fresh with a
		// limit of 5.
		long age = (PlatformFacade.getElapsedRealtime() - location.getElapsedTime()) / 1000;
		if (age < maxAgeSeconds) {
			return true;
		} else {
			DebugLog.logVerbose("Location too old: " + age + "s, limit: " + maxAgeSeconds + "s");
			return false;
		}
	}

	/**
	 * Stop the GPS.
	 */
	@Override
	public synchronized void stop() {
		if (started && deviceManager != null) {
			deviceManager.removeListener(this);
			deviceManager.start();
		}
		// Readings are cleared even if the provider never started. Movement caches survive until
		// reset.
		started = false;
		networkLocation = null;
		gpsLocation = null;
	}

	@Override
	public double getAccuracy() {
		if (!started || deviceManager == null)
			return Double.NaN;

		GpsReading currentLocation = currentLocation();
		if (currentLocation != null) 
			return currentLocation.getAccuracy();
		
		return Double.NaN;
	}

	/**
	 * Reset movement caches.
	 */
	@Override
	public void reset() {
		gpsMovement.clear();
		networkMovement.clear();
	}

	/**
	 * Returns the network location if it is still fresh, otherwise the GPS location (may be null).
	 */
	protected synchronized GpsReading currentLocation() {
		GpsReading result = null;
		
		result = gpsLocation;
		// A fresh network fix wins over GPS. A stale one is dropped so later calls skip it. The
		// GPS fix is returned without a freshness check.
		if (networkLocation != null) {
			if (isFresh(networkLocation)) {
				result = networkLocation;
			} else {
				networkLocation = null;
			}
		}
		
		return result;
	}
}
