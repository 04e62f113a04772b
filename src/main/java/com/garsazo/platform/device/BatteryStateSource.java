package com.garsazo.platform.device;

/**
 * A source for BatteryState
 */
public interface BatteryStateSource {
    /**
     * Retrieve the current battery state
     *
     * @return battery state
     */
    public BatteryState getBatteryState();
}
