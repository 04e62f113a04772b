/*
 * File-backed collection whose createCollection yields a new WifiScanRule on each call, indexed by
 * this collection's getType() value; DeviceStatus places it under Wifi Ssid.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.FileBackedCollection;

/**
 * this class represents wifi scan rules
 *
 */

public class WifiScanRuleSpec extends FileBackedCollection {
    public WifiScanRuleSpec(byte index) {
        super(index);
    }

    /**
     * 
     * @return new WifiScanRule object
     */
    public WifiScanRule newWifiScanRule(){
        return new WifiScanRule(getType());
    }

    @Override
    public MlElement createCollection() {
        return newWifiScanRule();
    }
}
