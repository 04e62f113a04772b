package com.garsazo.zda.agent.triggers;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BatteryState;
import com.garsazo.platform.device.BatteryStateSource;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BleScanListener;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.CellSource;
import com.garsazo.platform.device.ProximitySensor;
import com.garsazo.platform.device.ScanSensor;
import com.garsazo.platform.device.SensorCallback;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.device.WifiScanner;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The sensor readings one trigger scan is evaluated against. The handlers mark the sensors they
 * need; start() starts the Wi-Fi and Bluetooth scans and collects BLE devices until gather() takes
 * the readings, with the serving cell and the battery state. Wi-Fi networks on the blacklist are
 * left out.
 */
public class SensorData implements SensorCallback, BleScanListener {

	/**
	 * Told when every scan that start() began has finished.
	 */
	public interface SensorDataListener {
		void onComplete();
	}

	private TriggerManager triggers;
	private SensorDataListener listener = null;
	private int pending = 0;

	private boolean wifiEnabled = false;
	private boolean bluetoothEnabled = false;
	private boolean bleEnabled = false;
	private boolean cellEnabled = false;
	private boolean powerEnabled = false;

	private Vector wifiData = null;
	private List bluetoothData = null;
	private Set<BleDevice> bleData = null;
	private Set<BleDevice> bleSeen = new HashSet<BleDevice>();
	private ScanSensor bleSensor = null;
	private CellInfo cellData = null;
	private BatteryState powerData = null;

	public SensorData(TriggerManager triggers) {
		this.triggers = triggers;
	}

	public void setWifiEnabled(boolean enabled) {
		wifiEnabled = enabled;
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public void setBluetoothEnabled(boolean enabled) {
		bluetoothEnabled = enabled;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothEnabled;
	}

	public void setBleEnabled(boolean enabled) {
		bleEnabled = enabled;
	}

	public boolean isBleEnabled() {
		return bleEnabled;
	}

	public void setCellEnabled(boolean enabled) {
		cellEnabled = enabled;
	}

	public boolean isCellEnabled() {
		return cellEnabled;
	}

	public void setPowerEnabled(boolean enabled) {
		powerEnabled = enabled;
	}

	public boolean isPowerEnabled() {
		return powerEnabled;
	}

	/**
	 * Starts the scans of the marked sensors; listener, if not null, is told when the Wi-Fi and
	 * Bluetooth scans have finished (at once when none could start).
	 */
	public void start(SensorDataListener listener) {
		synchronized (this) {
			this.listener = listener;
			pending = 0;
			if (wifiEnabled) {
				WifiScanner wifi = PlatformHolder.getInstance().getWifiSensor();
				if (wifi != null && wifi.addCallback(this)) {
					pending++;
				}
			}
			if (bluetoothEnabled) {
				ProximitySensor bluetooth = PlatformHolder.getInstance().getBluetoothSensor();
				if (bluetooth != null && bluetooth.startScan(this)) {
					pending++;
				}
			}
			if (bleEnabled) {
				bleSensor = PlatformHolder.getInstance().getBleSensor();
				if (bleSensor != null && !bleSensor.startScan(this)) {
					bleSensor = null;
				}
			}
		}
		if (pending == 0) {
			notifyComplete();
		}
	}

	private void notifyComplete() {
		SensorDataListener l;
		synchronized (this) {
			l = listener;
			listener = null;
		}
		if (l != null) {
			l.onComplete();
		}
	}

	/**
	 * A Wi-Fi or Bluetooth scan has finished.
	 */
	@Override
	public void onUpdate() {
		boolean done;
		synchronized (this) {
			pending--;
			done = pending <= 0;
		}
		if (done) {
			notifyComplete();
		}
	}

	@Override
	public synchronized void onDeviceFound(BleDevice device) {
		bleSeen.remove(device);
		bleSeen.add(device);
	}

	/**
	 * Takes the latest readings of the marked sensors and stops the BLE scan.
	 */
	public void gather() {
		if (cellEnabled) {
			CellSource cells = PlatformHolder.getInstance().createCellSource();
			cellData = cells != null ? cells.getCellInfo() : null;
		}
		if (powerEnabled) {
			BatteryStateSource battery = PlatformHolder.getInstance().createBatteryStateSource();
			powerData = battery != null ? battery.getBatteryState() : null;
		}
		if (wifiEnabled) {
			WifiScanner wifi = PlatformHolder.getInstance().getWifiSensor();
			Vector networks = wifi != null ? wifi.getNetworks() : null;
			try {
				wifiData = triggers != null ? triggers.filterBlacklisted(networks) : networks;
			} catch (Exception ex) {
				DebugLog.logException("SensorData: Exception filtering Wi-Fi networks - " + ex.getMessage());
				wifiData = networks;
			}
		}
		if (bluetoothEnabled) {
			ProximitySensor bluetooth = PlatformHolder.getInstance().getBluetoothSensor();
			bluetoothData = bluetooth != null ? bluetooth.getReadings() : null;
		}
		if (bleEnabled) {
			if (bleSensor != null) {
				bleSensor.stopScan(this);
			}
			synchronized (this) {
				bleData = new HashSet<BleDevice>(bleSeen);
			}
		}
	}

	/**
	 * The Wi-Fi networks of the scan, or null when there was no scan.
	 */
	public Vector getWifiData() {
		return wifiData;
	}

	/**
	 * The Wi-Fi networks of the scan whose RSSI lies within [rssiLow, rssiHigh].
	 */
	public Vector getWifiSubset(int rssiLow, int rssiHigh) {
		if (wifiData == null) {
			return null;
		}
		Vector subset = new Vector();
		Enumeration e = wifiData.elements();
		while (e.hasMoreElements()) {
			WifiNetwork network = (WifiNetwork) e.nextElement();
			if (network.getRssi() >= rssiLow && network.getRssi() <= rssiHigh) {
				subset.addElement(network);
			}
		}
		return subset;
	}

	/**
	 * The Bluetooth devices (BluetoothDeviceInfo) of the scan, or null when there was no scan.
	 */
	public List getBluetoothData() {
		return bluetoothData;
	}

	/**
	 * The serving cell, or null when there is none.
	 */
	public CellInfo getCellData() {
		return cellData;
	}

	/**
	 * The battery state, or null when it is not known yet.
	 */
	public BatteryState getPowerData() {
		return powerData;
	}

	/**
	 * The BLE devices seen while the scan ran, or null when BLE was not scanned.
	 */
	public Set<BleDevice> getBleData() {
		return bleData;
	}
}
