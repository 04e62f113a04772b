package com.garsazo.zda.agent.location;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.device.SensorCallback;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.device.WifiScanner;
import com.garsazo.zda.agent.ZdaAgent;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Supplies WiFi scan results to location snapshots.
 * The scan mode is read from setting 1011.
 * 
 * Addresses seen are recorded so that the 'has moved' guess can be made
 * by looking for addresses that haven't been seen before.
 */
public class WifiLocationProvider implements SensorCallback, LocationProvider {
	
	private WifiScanner wifiManager = null;
	private boolean listening = false;
	private boolean wifiTurnedOnByUs = false;
	private boolean resultsReady = false;
	private Timer retryTimer = null;
	
	/**
	 * Status codes: 5 no scanner, 2 unavailable or WiFi off, 7 starting, 1 scanning disabled by
	 * setting, 0 results received.
	 */
	private int status = 3;

	private RecentItemCache scanCache = new RecentItemCache();
	
	public WifiLocationProvider() {
		wifiManager = PlatformHolder.getInstance().getWifiSensor();
	}
	
	private void addLog(String bssid) {
		// Save the addresses for checking if they have
		// been seen before
		scanCache.add(bssid);
	}
	
	private void checkWifiScan() {
		
		// If WiFi is off or the callback cannot be registered, another try follows in 5 s; this
		// repeats until it works or stop is called.
		if (!wifiManager.isEnabled() || !wifiManager.addCallback(this)) {
			scheduleRetry();
		}
	}
	
	private void scheduleRetry() {
		
		DebugLog.logVerbose("WifiLocationProvider: Wifi is off or scan failed, retrying in 5s");
		
		resultsReady = false;
		
		// Only one retry timer is kept; the old one is cancelled before a new one is made.
		if (retryTimer != null)
			retryTimer.cancel();
		
		retryTimer = new Timer();
		retryTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				
				checkWifiScan();
			}
		}, 5000);
	}
	
	@Override
	public void start(int accuracy) {

		if (wifiManager == null) {
			status = 5;
			return;
		}

		if (!isAvailable()) {
			status = 2;
			return;
		}
	
		if (!listening) {
			status = 7;

			// Find out what mode we should scan in
			int mode = ZdaAgent.getInstance().getConfigManager().getIntSetting(1011);
			
			// Mode 0 turns scanning off; mode 2 also accepts a scanner that is still scanning
			// while WiFi is off.
			if (mode != 0) {
				listening = true;
				resultsReady = false;
				try {
					boolean enabled = wifiManager.isEnabled();
					
					if (!enabled && mode == 2) {
						wifiTurnedOnByUs = wifiManager.isScanning();
						enabled = wifiTurnedOnByUs;
					}
					
					if (!enabled)
						status = 2;
					
					// Called even when WiFi is off so the retry loop starts.
					checkWifiScan();
					
				} catch (Exception ex) {
					DebugLog.logException("Exception starting listening for Wifi updates - " + ex.getMessage());
				}
			} else
				status = 1;
		}
	}
	
	@Override
	public void fillLocation(LocationSnapshot location, boolean addToCache) {

		location.setWifiStatus(status);

		// Scan data is filled only after a callback has delivered results; status is always set.
		if (listening && resultsReady && wifiManager != null) {
			Vector scanResults = wifiManager.getNetworks();
			
			if (scanResults != null) {
				// Fill in the location
				location.setWifiScan(scanResults);
				
				// Put the list into the MAC cache
				if (addToCache) {
					Enumeration e = scanResults.elements();
					while (e.hasMoreElements()) {
						// The cache is keyed by getSsid, and hasMovedSince checks the same key.
						addLog(((WifiNetwork)e.nextElement()).getSsid());
					}
				}
			}
		}
	}
	
	@Override
	public boolean isAvailable() {
		return DeviceInfo.isLocationServicesEnabled();
	}

	@Override
	public boolean hasMovedSince(long timestamp) {
		if (listening && wifiManager != null) {
			Vector scanResults = wifiManager.getNetworks();
			if (scanResults != null) {
				Enumeration e = scanResults.elements();
				while(e.hasMoreElements()) {
					WifiNetwork info = (WifiNetwork)e.nextElement();
					// Check if there are any MAC addresses in this
					// latest scan which are not recorded as being seen
					// within the specified time
					if (scanCache.containsRecent(info.getSsid(), timestamp)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void reset() {
		scanCache.clear();
	}

	@Override
	public void onUpdate() {
		// After results arrive another scan is requested 2.5 s later, so scanning continues while
		// listening.
		resultsReady = true;
		status = 0;
		if (listening && wifiManager != null) {
			if (retryTimer != null)
				retryTimer.cancel();
			retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					
					checkWifiScan();
				}
			}, 2500);
		}
	}

	@Override
	public void onAccuracyChanged(int newAccuracy) {}

	@Override
	public boolean isSupported() {
		// Reports false only while listening with WiFi on and no results yet.
		return resultsReady || !listening || wifiManager == null || !wifiManager.isEnabled();
	}

	@Override
	public void stop() {
		listening = false;
		
		if (retryTimer != null)
			retryTimer.cancel();
		
		// Only undoes a state this provider recorded itself in start.
		if (wifiTurnedOnByUs && wifiManager != null) {
			wifiManager.startScan();
			wifiTurnedOnByUs = false;
		}
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}
}
