package com.garsazo.platform.device;

/**
 * Interface that abstracts Bluetooth LE or BT scanner device (Bluetooth detection)
 */
public interface ScanSensor {

	/**
	 * Returns true if this sensor is supported on this device right now
	 * @return boolean
	 */
	public boolean isAvailable();
	
	/**
	 * Starts a scan; results are passed to the given callback.
	 */
	public boolean startScan(BleScanListener callback);

	/**
	 * Removes the previously registered callback from the internal scanner.
	 * @param callback
	 */
	public void stopScan(BleScanListener callback);
	
	/**
	 * Switch the underlying sensor on
	 */
	public boolean enable();
	
	/**
	 * Switch the underlying sensor off
	 */
	public void disable();		

}
