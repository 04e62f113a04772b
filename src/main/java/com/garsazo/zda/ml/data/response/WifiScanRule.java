/*
 * Describes one WiFi scan rule matched by an SSID string rather than a MAC prefix, and is
 * otherwise laid out like BleScanRule: high and low RSSI, a count, an event mask and actions. The
 * initializer block gives the entries indices 0 to 5 from nextIndex, and the constructor registers
 * them in the same order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMask;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;
import com.garsazo.zda.ml.types.value.StringValue;

/**
 * An item index is present for each entry.
 */
public class WifiScanRule extends EntryList {
    private byte nextIndex = 0;

    /**
     * SSID
     */
    public Entry ssid;
    /**
     * Rssi high
     */
    public Entry rssiHigh;
    /**
     * Rssi low
     */
    public Entry rssiLow;
    /**
     * Count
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

        ssid = new Entry(new StringValue(nextIndex++), "SSID", false);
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
    public WifiScanRule(byte index) {
        // The entries are already built when super returns, since instance initializers run right
        // after it.
        super(index);

        addEntry(ssid);
        addEntry(rssiHigh);
        addEntry(rssiLow);
        addEntry(count);
        addEntry(eventMask);
        addEntry(actions);
    }
}
