/*
 * Wraps a single 64-bit timestamp entry numbered 0, whose value starts at 0L and whose Entry is
 * built with true as its third argument.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class MessageCount extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry timestamp = new Entry(new Uint64Value(nextNumber++, 0L), "Timestamp", true);

    public MessageCount(byte type) {
        super(type);

        this.addEntry(timestamp);
    }
}
