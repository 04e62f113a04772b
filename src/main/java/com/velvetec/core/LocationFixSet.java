package com.velvetec.core;

/**
 * The fixes of one provider as the locator gathers them; the report reads the same set as a
 * ProviderHistory.
 */
public class LocationFixSet extends ProviderHistory {
    private final String provider;

    public LocationFixSet(String provider) {
        this.provider = provider;
    }

    /**
     * The most accurate fix, that is the one with the smallest accuracy radius.
     */
    public LocationFix getBestFix() {
        LocationFix best = null;
        for (LocationReading reading : this) {
            if (best == null || reading.getLocation().getAccuracy() < best.getLocation().getAccuracy()) {
                best = (LocationFix) reading;
            }
        }
        return best;
    }
}
