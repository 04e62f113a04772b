/*
 * Describes one BLE scan rule as six EntryList entries: a MAC prefix, high and low RSSI, a count,
 * an event mask and actions. The initializer block builds them with item indices 0 to 5, and the
 * constructor then registers them in that same order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMask;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.PrefixValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * An item index is present for each entry.
 */
public class BleScanRule extends EntryList {

    /**
     * Declared before the initializer block so it is already 0 when the block runs; reordering the
     * fields would shift every item index.
     */
    private byte nextIndex = 0;

    public Entry mac;

    /**
     * rssi high
     */
    public Entry rssiHigh;
    /**
     * low rssi
     */
    public Entry rssiLow;
    /**
     * count
     */
    public Entry count;
    /**
     * event mask
     */
    public Entry eventMask ;
    /**
     * action list
     */
    public Entry actions ;

    {

        mac = new Entry(new PrefixValue(nextIndex++), "MAC", false);
        rssiHigh = new Entry(new Int8ValueBase(nextIndex++), "RSSI High", false);
        rssiLow = new Entry(new Int8ValueBase(nextIndex++), "RSSI Low", false);
        // Defaults to 1 and, unlike the other five entries here, is flagged true.
        count = new Entry(new Int8ValueBase(nextIndex++, 1), "Count", true);
        eventMask = new Entry(new EventMask(nextIndex++), "Event Mask", false);
        actions = new Entry(new SizedIntType(nextIndex++, (byte) 0x20), "Actions", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public BleScanRule(byte index) {
        super(index);
        addEntry(mac);
        addEntry(rssiHigh);
        addEntry(rssiLow);
        addEntry(count);
        addEntry(eventMask);
        addEntry(actions);
    }
}
