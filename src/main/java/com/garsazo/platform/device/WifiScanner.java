package com.garsazo.platform.device;

import java.util.Vector;

/**
 * The WifiScanner interface provides core wifi functionality.
 */
public interface WifiScanner {
	
	/**
	 * Check if Wi-Fi operation has been enabled
	 * @return true is wifi operation has been enabled, else false.
	 */
	boolean isEnabled();

    /**
     * Add a wifi callback listener, called when when a scan is complete.
     * @param _cb callback instance
     */
    boolean addCallback(SensorCallback _cb);
	/**
	 * Check if Wi-Fi scan is scanning
	 */
	boolean isScanning();
	/**
	 * Initiate a Wi-Fi scan
	 */
	void startScan();

    /**
     * Returns the networks seen by the scan.
     */
    Vector getNetworks();

}
