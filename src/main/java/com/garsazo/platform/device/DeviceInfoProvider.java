package com.garsazo.platform.device;

import com.garsazo.zda.ml.enums.EnumBeta;

/**
 * This interface provides a set of methods to retrieve information
 * about a device.
 * 
 *
 */
public interface DeviceInfoProvider {
    
	/**
	 * Set restriction for beta mode.
	 * 
	 * @param beta beta level
	 */
	void setRestriction(EnumBeta beta);
	
    /**
     * Get the model of the device
     * @return Device model
     */
    String getModel();
 
    /**
     * Get the manufacturer of the device
     * @return Device manufacturer name
     */
    String getManufacturer();
    
    /**
     * Get the OS version of the device.
     * @return OS version.
     */
    String getOsVersion();
    
    /**
     * Get the platform version of the device.
     * @return platform version.
     */
    String getPlatformVersion();
    
    /**
     * Get Android ID for the handset.
     * @return The Android ID of the handset.
     */
    String getAndroidId();
        
    /**
     * Get GSM IMEI for the device
     * @return GSM IMEI number
     */
    String getImei();
    
    /**
     * Get the SIM subscriber ID (IMSI) for the device
     * @return SIM subscriber ID
     */
    String getImsi();
    
    /**
     * Get the home carrier ID for the device
     * @return Home carrier ID
     */
    int getCarrierId();
    
    /**
     * Get ISO country code of the home SIM
     * @return Two character ISO country code for home SIM
     */
    String getHomeCountryCode();
    
    /**
     * Get home network id
     * @return Home network id
     */
    String getHomeNetworkId();
    
    /**
     * Get home network name for the device
     * @return Home network name for the device
     */
    String getHomeNetworkName();
    
    /**
     * Gets the cell signal strength
     * @return Signal strength in dBm, or -1 if not yet known
     */
    int getSignalStrength();
    
    /**
     * @return true if the device is data connected
     */
    boolean isDataConnected();
    
    /**
     * Get the current status of the roaming status.
     * @return true if device is roaming; false if it is not
     */
    boolean isRoaming();
    
    /**
     * 
     * @return The device's language
     */
    String getLanguage();
    
    /**
     * Get the MAC address for the device
     * @return MAC address
     */
    String getMacAddress();
    
    /**
     * Get whether location services are enabled
     * @return True if location services are enabled
     */
    boolean isLocationServicesEnabled();
    
    /**
     * Get whether network location is enabled (i.e. Wi-Fi/GSM/CDMA location).
     * @return True if location services are enabled
     */
    boolean isNetworkLocationEnabled();
    
    /**
     * Get the app id
     * @return Id of the app
     */
    String getAppId();
    
    /**
     * Get the app version
     * @return Version of the app
     */
    String getAppVersion();
    
    /**
     * Get name/label of the app
     * @return Name of the app
     */
    String getAppName();
}
