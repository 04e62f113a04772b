package com.garsazo.zda.agent.location;

import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.GpsReading;
import com.garsazo.zda.client.api.GeoLocation;

import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * What the location providers know at one moment: the best position so far, the GPS fix and the
 * Wi-Fi, cell, Bluetooth and BLE scans, each with the status code of its provider (-1 when the
 * provider did not report). The accuracy is NaN until a position is set.
 */
public class LocationSnapshot {
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private double accuracy = Double.NaN;
	private double speed = Double.NaN;
	private String method = null;
	private long timestamp = 0;

	private GpsReading gpsFix = null;
	private int gpsStatus = -1;
	private Vector wifiScan = null;
	private int wifiStatus = -1;
	private CellInfo cell = null;
	private int cellStatus = -1;
	private List bluetoothScan = null;
	private int bluetoothStatus = -1;
	private Set bleScan = null;
	private int bleStatus = -1;

	public LocationSnapshot() {
	}

	public LocationSnapshot(double latitude, double longitude, String method, double accuracy, double speed, long timestamp) {
		setLocation(latitude, longitude, method, accuracy, timestamp);
		this.speed = speed;
	}

	public synchronized void setLocation(double latitude, double longitude, String method, double accuracy, long timestamp) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.method = method;
		this.accuracy = accuracy;
		this.timestamp = timestamp;
	}

	public synchronized boolean hasFix() {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	public synchronized double getLatitude() {
		return latitude;
	}

	public synchronized double getLongitude() {
		return longitude;
	}

	public synchronized double getAccuracy() {
		return accuracy;
	}

	public synchronized GeoLocation toGeoLocation() {
		return new GeoLocation(latitude, longitude, accuracy, timestamp, method, Double.isNaN(speed) ? 0.0 : speed);
	}

	public synchronized void setGpsFix(GpsReading fix) {
		gpsFix = fix;
		speed = fix != null ? fix.getSpeed() : speed;
	}

	public synchronized GpsReading getGpsFix() {
		return gpsFix;
	}

	public synchronized void setGpsStatus(int status) {
		gpsStatus = status;
	}

	public synchronized int getGpsStatus() {
		return gpsStatus;
	}

	public synchronized void setWifiScan(Vector networks) {
		wifiScan = networks;
	}

	public synchronized Vector getWifiScan() {
		return wifiScan;
	}

	public synchronized void setWifiStatus(int status) {
		wifiStatus = status;
	}

	public synchronized int getWifiStatus() {
		return wifiStatus;
	}

	public synchronized void setCell(CellInfo cell) {
		this.cell = cell;
	}

	public synchronized CellInfo getCell() {
		return cell;
	}

	public synchronized void setCellStatus(int status) {
		cellStatus = status;
	}

	public synchronized int getCellStatus() {
		return cellStatus;
	}

	/**
	 * @param devices BluetoothDeviceInfo items
	 */
	public synchronized void setBluetoothScan(List devices) {
		bluetoothScan = devices;
	}

	public synchronized List getBluetoothScan() {
		return bluetoothScan;
	}

	public synchronized void setBluetoothStatus(int status) {
		bluetoothStatus = status;
	}

	public synchronized int getBluetoothStatus() {
		return bluetoothStatus;
	}

	/**
	 * @param devices BleDevice items
	 */
	public synchronized void setBleScan(Set devices) {
		bleScan = devices;
	}

	public synchronized Set getBleScan() {
		return bleScan;
	}

	public synchronized void setBleStatus(int status) {
		bleStatus = status;
	}

	public synchronized int getBleStatus() {
		return bleStatus;
	}
}
