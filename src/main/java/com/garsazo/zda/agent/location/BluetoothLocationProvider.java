package com.garsazo.zda.agent.location;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.device.ProximitySensor;
import com.garsazo.platform.device.SensorCallback;
import com.garsazo.zda.agent.ZdaAgent;

import java.util.Iterator;
import java.util.List;

/**
 * Supplies Bluetooth discovery results to location snapshots. The mode is read from setting 1021:
 * 0 off, 1 while Bluetooth is on, 2 also switching Bluetooth on.
 * 
 * Addresses seen are recorded so that the 'has moved' guess can be made by looking for devices
 * that haven't been seen before.
 */
public class BluetoothLocationProvider implements SensorCallback, LocationProvider {

	private ProximitySensor bluetooth = null;
	private boolean listening = false;
	private boolean turnedOnByUs = false;
	private boolean resultsReady = false;

	/**
	 * Status codes: 5 no sensor, 1 disabled by setting, 2 Bluetooth off, 7 scanning, 0 results
	 * received.
	 */
	private int status = 3;

	private RecentItemCache addressCache = new RecentItemCache();

	public BluetoothLocationProvider() {
		bluetooth = PlatformHolder.getInstance().getBluetoothSensor();
	}

	@Override
	public void start(int accuracy) {
		if (bluetooth == null) {
			status = 5;
			return;
		}

		if (!listening) {
			int mode = ZdaAgent.getInstance().getConfigManager().getIntSetting(1021);
			if (mode != 0) {
				listening = true;
				resultsReady = false;
				try {
					// isSupported reports whether the adapter is on; isEnabled switches it on.
					if (!bluetooth.isSupported() && mode == 2)
						turnedOnByUs = bluetooth.isEnabled();

					if (bluetooth.startScan(this))
						status = 7;
					else
						status = 2;
				} catch (Exception ex) {
					DebugLog.logException("Exception starting Bluetooth discovery - " + ex.getMessage());
				}
			} else
				status = 1;
		}
	}

	@Override
	public void fillLocation(LocationSnapshot location, boolean addToCache) {
		location.setBluetoothStatus(status);

		if (listening && resultsReady) {
			List devices = bluetooth.getReadings();
			if (devices != null) {
				location.setBluetoothScan(devices);
				if (addToCache) {
					for (Iterator i = devices.iterator(); i.hasNext();)
						addressCache.add(((BluetoothDeviceInfo) i.next()).getAddress());
				}
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return bluetooth != null && bluetooth.isSupported();
	}

	@Override
	public boolean hasMovedSince(long since) {
		if (listening && resultsReady) {
			List devices = bluetooth.getReadings();
			if (devices != null) {
				for (Iterator i = devices.iterator(); i.hasNext();) {
					if (addressCache.containsRecent(((BluetoothDeviceInfo) i.next()).getAddress(), since))
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onUpdate() {
		resultsReady = true;
		status = 0;
	}

	@Override
	public void onAccuracyChanged(int accuracy) {}

	@Override
	public boolean isSupported() {
		// Reports false only while a discovery is running and no results have come yet.
		return resultsReady || status != 7;
	}

	@Override
	public void stop() {
		listening = false;

		// Only undoes what start did itself.
		if (turnedOnByUs && bluetooth != null) {
			bluetooth.refresh();
			turnedOnByUs = false;
		}
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}

	@Override
	public void reset() {
		addressCache.clear();
	}
}
