/*
 * Describes one string key paired with one string value, numbered 0 and 1 in declaration order;
 * CustomData creates these as its collection elements.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.StringValue;

public class KeyValue extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry key = new Entry(new StringValue(nextNumber++), "Key", false);
    public Entry value = new Entry(new StringValue(nextNumber++), "Value", false);

    public KeyValue(byte type) {
        super(type);

        this.addEntry(key);
        this.addEntry(value);
    }
}
