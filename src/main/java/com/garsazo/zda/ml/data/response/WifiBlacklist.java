package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Uint64Value;

/**
 * An item index is present for each entry.
 */
public class WifiBlacklist extends EntryList {
    /**
     * Indices follow this initializer block: Wifi Blacklist 0, Timestamp 1.
     */
    private byte nextIndex = 0;

    /**
     * blacklisted wifi access points
     */
    public Entry wifiBlacklist;
    /**
     * Timestamp, 0 by default
     */
    public Entry timestamp;

    {
        wifiBlacklist = new Entry(new WifiEntrySpec(nextIndex++), "Wifi Blacklist", false);
        // Timestamp starts at 0L and is built with true as the last argument.
        timestamp = new Entry(new Uint64Value(nextIndex++, 0L), "Timestamp", true);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public WifiBlacklist(byte index) {
        super(index);
        // Entries are added in index order.
        addEntry(wifiBlacklist);
        addEntry(timestamp);
    }
}
