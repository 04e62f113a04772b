package com.garsazo.zda.agent.location;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BleScanListener;
import com.garsazo.platform.device.ScanSensor;
import com.garsazo.zda.agent.ZdaAgent;

import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the Bluetooth LE devices seen while collecting to location snapshots. The mode is read
 * from setting 1022.
 * 
 * Devices seen are recorded so that the 'has moved' guess can be made by looking for devices that
 * haven't been seen before.
 */
public class BluetoothLeLocationProvider implements BleScanListener, LocationProvider {

	private ScanSensor scanner = null;
	private boolean listening = false;
	private Set devices = new HashSet();

	/**
	 * Status codes: 5 no BLE sensor, 1 disabled by setting, 2 scan could not start, 7 scanning, 0
	 * devices seen.
	 */
	private int status = 3;

	private RecentItemCache deviceCache = new RecentItemCache();

	public BluetoothLeLocationProvider() {
		scanner = PlatformHolder.getInstance().getBleSensor();
	}

	@Override
	public void start(int accuracy) {
		if (scanner == null) {
			status = 5;
			return;
		}

		if (!listening) {
			if (ZdaAgent.getInstance().getConfigManager().getIntSetting(1022) != 0) {
				if (scanner.startScan(this)) {
					listening = true;
					status = 7;
				} else
					status = 2;
			} else
				status = 1;
		}
	}

	@Override
	public synchronized void onDeviceFound(BleDevice device) {
		// A device seen again replaces its earlier reading.
		devices.remove(device);
		devices.add(device);
		status = 0;
	}

	@Override
	public synchronized void fillLocation(LocationSnapshot location, boolean addToCache) {
		location.setBleStatus(status);

		if (listening && !devices.isEmpty()) {
			location.setBleScan(new HashSet(devices));
			if (addToCache)
				deviceCache.addAll(devices.iterator());
		}
	}

	@Override
	public boolean isAvailable() {
		return scanner != null && scanner.isAvailable();
	}

	@Override
	public synchronized boolean hasMovedSince(long since) {
		if (listening)
			return deviceCache.containsAnyRecent(devices.iterator(), since);
		return false;
	}

	@Override
	public void onAccuracyChanged(int accuracy) {}

	@Override
	public boolean isSupported() {
		// Devices come in as they are seen, so there is nothing to wait for.
		return true;
	}

	@Override
	public synchronized void stop() {
		if (listening)
			scanner.stopScan(this);
		listening = false;
		devices.clear();
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}

	@Override
	public void reset() {
		deviceCache.clear();
	}
}
