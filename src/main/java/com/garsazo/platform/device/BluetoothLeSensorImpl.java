/*
 * Shares one Bluetooth LE scan among any number of listeners through a lazily created singleton.
 * startScan starts the adapter scan only for the first listener and adds later listeners to the
 * running scan. stopScan stops the adapter only once the last listener is removed. Each report the
 * adapter sends to onLeScan is wrapped in a BleDevice and handed to every registered listener,
 * while availability and enabled state come from BluetoothSensorImpl.
 */
package com.garsazo.platform.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.garsazo.platform.debug.DebugLog;

import java.util.HashSet;
import java.util.Iterator;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeSensorImpl implements BluetoothAdapter.LeScanCallback, ScanSensor {
	/**
	 * Guarded by lock; onLeScan iterates a copy of it under the same lock, so adds and removes during a
	 * callback wait for delivery to finish.
	 */
	private HashSet	listeners	= new HashSet();
	/**
	 * onLeScan takes only this monitor, not the instance monitor that the synchronized startScan
	 * and stopScan hold.
	 */
	private Object	lock		= new Object();

	private static BluetoothLeSensorImpl	instance;

	protected BluetoothLeSensorImpl() {
		super();
	}

	private void addListener(BleScanListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public synchronized static BluetoothLeSensorImpl getInstance() {
		if (instance == null) {
			instance = new BluetoothLeSensorImpl();
		}

		return instance;
	}

	private void removeListener(BleScanListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	private boolean hasListeners() {
		synchronized (lock) {
			return !listeners.isEmpty();
		}
	}

	@Override
	public boolean isAvailable() {
		return BluetoothSensorImpl.getInstance().isSupported();
	}

	@Override
	public synchronized boolean startScan(BleScanListener listener) {
		if (listener == null) {
			return false;
		}

		// A scan is already running for earlier listeners, so the new one joins it and the adapter
		// is not asked to start again.
		if (hasListeners()) {
			DebugLog.logVerbose("BluetoothLeSensorImpl: Already scanning.");
			addListener(listener);
			return true;
		}

		try {
			BluetoothAdapter adapter = BluetoothSensorImpl.getBluetoothAdapter();

			if (adapter == null) {
				return false;
			}
			if (!adapter.isEnabled()) {
				DebugLog.logVerbose("BluetoothLeSensorImpl: Bluetooth is disabled.");
				return false;
			}

			DebugLog.logVerbose("BluetoothLeSensorImpl: Starting scanning...");
			if (!adapter.startLeScan(this)) {
				DebugLog.logWarn("BluetoothLeSensorImpl: Failed to start scanning.");
				return false;
			}

			DebugLog.logVerbose("BluetoothLeSensorImpl: Started scanning.");
			// The listener is added only after the adapter accepts the scan, so a failed start
			// leaves the set empty and the next call tries to start again.
			addListener(listener);
			return true;
		} catch (Exception ex) {
			DebugLog.logVerbose("BluetoothLeSensorImpl: Exception starting scanning - " + ex.getMessage());
			return false;
		}
	}

	@Override
	public synchronized void stopScan(BleScanListener listener) {
		if ((listener == null) || (!hasListeners())) {
			return;
		}

		// The set is a HashSet, so a listener added twice is held once and a single stopScan
		// removes it.
		removeListener(listener);
		// Other listeners still need the scan, so the adapter keeps running.
		if (hasListeners()) {
			return;
		}

		try {
			BluetoothAdapter adapter = BluetoothSensorImpl.getBluetoothAdapter();
			if (adapter == null) {
				return;
			}

			DebugLog.logVerbose("BluetoothLeSensorImpl: Stopping scanning...");
			adapter.stopLeScan(this);
			DebugLog.logVerbose("BluetoothLeSensorImpl: Stopped scanning.");
		} catch (Exception ex) {
			DebugLog.logVerbose("BluetoothLeSensorImpl: Exception stopping scanning - " + ex.getMessage());
		}
	}

	@Override
	public boolean enable() {
		return BluetoothSensorImpl.getInstance().isEnabled();
	}

	@Override
	public void disable() {
		BluetoothSensorImpl.getInstance().refresh();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// One BleDevice is built per report and the same object goes to every listener.
		BleDevice bleDevice = new BleDevice(rssi, scanRecord);

		DebugLog.logVerbose("BluetoothLeSensorImpl: Device seen, passing to listeners.");
		synchronized (lock) {
			Iterator listenersIterator = new HashSet(listeners).iterator();
			while (listenersIterator.hasNext()) {
				((BleScanListener) listenersIterator.next()).onDeviceFound(bleDevice);
			}
		}
	}
}
