package com.garsazo.platform.device;

/**
 * The SensorCallback interface is used to notify the user of the class when
 * the sensor has been updated. 
 * 
 * Implementing classes should register with a sensor via an addCallback
 * method
 */
public interface SensorCallback {
	
	/**
	 * Method to be called back
	 */
	public void onUpdate();
	
}
