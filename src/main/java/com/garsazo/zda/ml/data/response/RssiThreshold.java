package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;

/**
 * An item index is present for each entry.
 */
public class RssiThreshold extends EntryList {
    /**
     * Indices follow this initializer block: Enable 0, RSSI Low 1.
     */
    private byte nextIndex = 0;

    /**
     * flag to enable/disable rssi threshold spec
     */
    public Entry enable ;
    /**
     * rssi low
     */
    public Entry rssiLow ;


    {
        // Enable starts at false and is built with true as the last argument, while RSSI Low is
        // built with false.
        enable = new Entry(new BooleanField(nextIndex++, false), "Enable", true);
        rssiLow = new Entry(new Int16Value(nextIndex++), "RSSI Low", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public RssiThreshold(byte index) {
        super(index);
        // Entries are added in index order.
        addEntry(enable);
        addEntry(rssiLow);
    }
}
