package com.garsazo.platform.device;

/**
 * A class for reading the BatteryState for the platform
 */
public class BatteryStateReader implements BatteryStateSource {
    /**
     * Retrieve the current battery state
     */
    public BatteryState getBatteryState() {
        // The state comes from the shared BatteryListener singleton.
        BatteryListener batteryListener = BatteryListener.getInstance();

        if (batteryListener.isDataReceived()) {
            return new BatteryState(batteryListener.getLevel(), batteryListener.isCharging());
        }
        
        // Null until the listener has received data, so callers must handle a missing state.
        return null;
    }
}
