/*
 * Holds a single boolean State entry numbered 0; unlike the BooleanFields in LocationUpdate, it is
 * built without an explicit second argument.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;

public class OptIn extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry state = new Entry(new BooleanField(nextNumber++), "State", false);

    public OptIn(byte type) {
        super(type);

        this.addEntry(state);
    }
}
