/*
 * File-backed collection whose createCollection builds a fresh BleScanRule on each call, indexed
 * by this collection's getType() value.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.FileBackedCollection;

public class BleScanRuleSpec extends FileBackedCollection {
    public BleScanRuleSpec(byte index) {
        super(index);
    }

    /**
     * 
     * @return new BleScanRule
     */
    public BleScanRule newBleScanRule(){
        return new BleScanRule(getType());
    }
    @Override
    public MlElement createCollection() {
        // DeviceStatus places this collection under its Wifi entry.
        return newBleScanRule();
    }
}
