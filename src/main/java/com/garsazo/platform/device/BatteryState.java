package com.garsazo.platform.device;

/**
 * The BatteryState class encapsulates information about the battery.
 */
public class BatteryState {	
	/**
	 * The charge level of the battery
	 */
	private int level = 100;	
	
	/**
	 * True if the device is being charged
	 */
	private boolean charging = false;
	
	/**
	 * Initialise the battery state with state information
	 */
	public BatteryState(int _level, boolean _charging) {
		// The level is stored as given, with no range check.
		level = _level;
		charging = _charging;
	}
	
    public int getLevel() {
    	return level;
    }
    
    public boolean getCharging() {
    	return charging;
    }
    
}
