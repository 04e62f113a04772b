package com.garsazo.platform.device;

import com.garsazo.common.util.MacUtils;

/**
 * Container class used to represent a WiFi network seen in a Wi-Fi sensor scan
 *
 */
public class WifiNetwork {
	/**
	 * The SSID of the network
	 */
	private String ssid = null;
	
	/**
	 * The hash of the SSID
	 */
	private long hash = 0;
	
	/**
	 * The Basic Service Set Identifier for the network (usually the access point MAC address)
	 */
	private String bssid = null;
	
	/**
	 * The mode of the network (ad-hoc or infrastructure)
	 */
	private String mode = null;
	
	/**
	 * The capabilities of the network
	 */
	private String capabilities = null;
	
	/**
	 * The RSSI of the network
	 */
	private int rssi = -1;
	
	/**
	 * The channel that the network uses
	 */
	private int channel = -1;

    /**
     * @param ssid the SSID of the network
     * @param bssid the BSSID (access point MAC address) of the network
     * @param mode the mode of the network (ad-hoc or infrastructure)
     * @param capabilities capability string of the network (encryption type)
     * @param rssi received signal strength indicator of the network
     * @param channel wifi channel of the network
     *
     */
    public WifiNetwork(String ssid, String bssid, String mode, String capabilities, int rssi, int channel) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.mode = mode;
        this.capabilities = capabilities;
        this.rssi = rssi;
        this.channel = channel;
        // The SSID, not the BSSID, is passed to MacUtils.macToLong to form the hash.
        this.hash = MacUtils.macToLong(ssid);
    }

	/**
	 * @return the SSID of the network
	 */
	public String getSsid() {
		return ssid;
	}

	/**
	 * @return the hash of the SSID
	 */
	public long getHash() {
		return hash;
	}
	
	/**
	 * @return the Basic Service Set Identifier of the network (usually the access point MAC address)
	 */
	public String getBssid() {
		return bssid;
	}
	
	/**
	 * @return the mode of the network: 1 for ad-hoc, 0 for infrastructure, -1 if unknown
	 */
	public int getMode() {
		// Any mode other than the two known strings, or a null mode, gives -1.
		int ret = -1;
		
		if (mode != null) {
			// The match ignores case, so "ADHOC" and "adhoc" both give 1.
			if (mode.equalsIgnoreCase("adhoc")) {
				ret = 1;
			} else if (mode.equalsIgnoreCase("infrastructure")) {
				ret = 0;
			}
		}
		
		return ret;
	}
	
	/**
	 * @return the capabilities (including encryption type) of the network
	 */
	public String getCapabilities() {
		return capabilities;
	}
	
	/**
	 * @return the Received Signal Strength Indicator of the network
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * @return the Wi-Fi channel of the network
	 */
	public int getChannel() {
		return channel;
	}

    /**
     * @return the ssid, bssid and rssi of the network.
     */
    public String toString() {
        return ssid + " (" + bssid + ") - rssi : " + rssi;
    }
}
