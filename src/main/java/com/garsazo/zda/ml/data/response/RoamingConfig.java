package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;

/**
 * An item index is present for each entry.
 */
public class RoamingConfig extends EntryList {
    /**
     * Indices follow declaration order: Roaming 0, Home 1, SMS Throttle 2.
     */
    private byte nextIndex = 0;

    /**
     * Roaming settings
     */
    public Entry roaming = new Entry(new SmsRetryConfig(nextIndex++), "Roaming", false);
    /**
     * Home settings
     */
    public Entry home = new Entry(new ServerRetrySettings(nextIndex++), "Home", false);
    /**
     * SMS throttle
     */
    public Entry smsThrottle = new Entry(new Int16Value(nextIndex++), "SMS Throttle", false);

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public RoamingConfig(byte index) {
        super(index);
        // Entries are added in the same order as their indices.
        addEntry(roaming);
        addEntry(home);
        addEntry(smsThrottle);
    }
}
