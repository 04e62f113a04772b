package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.WifiMode;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.PrefixValue;
import com.garsazo.zda.ml.types.value.StringValue;

/**
 * An item index is present for each entry.
 */
public class WifiEntry extends EntryList {

    /**
     * MAC address of the access point
     */
    public Entry mac;
    /**
     * ssid string
     */
    public Entry ssid ;
    /**
     * mode
     */
    public Entry mode ;

    {
        // The indices 0 to 2 are written out rather than counted, so reordering these lines leaves
        // them unchanged.
        mac = new Entry(new PrefixValue((byte) 0), "MAC", false);
        ssid = new Entry(new StringValue((byte) 1), "SSID", false);
        // Mode starts at 0 and takes index 2.
        mode = new Entry(new WifiMode((byte) 2, 0), "Mode", false);
    }

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public WifiEntry(byte index) {
        super(index);
        // Entries are added in index order.
        addEntry(mac);
        addEntry(ssid);
        addEntry(mode);

    }
}
