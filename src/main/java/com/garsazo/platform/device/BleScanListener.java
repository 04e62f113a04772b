package com.garsazo.platform.device;

/**
 *  Listeners can be registered to receive notifications when BLE devices are detected.
 */
public interface BleScanListener {
	
	/**
	 * Notifies observing classes that a BLE device was discovered.
	 * @param device
	 */
	void onDeviceFound(BleDevice device);

}
