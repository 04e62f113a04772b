/*
 * Describes push settings as four numbered entries: a string id (0), a boolean enable flag (1),
 * then PushType (2) and PushCapability (3) enum values, registered with the base in that order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.PushCapability;
import com.garsazo.zda.ml.enums.PushType;
import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.StringValue;

public class Push extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry pushId = new Entry( new StringValue(nextNumber++), "PushID", false);
    public Entry enable = new Entry( new BooleanField(nextNumber++), "Enable", false);
    /**
     * The two enum entries follow the string and the boolean, so adding a field above them would
     * shift both of their numbers.
     */
    public Entry pushType = new Entry(new PushType(nextNumber++), "PushType", false);
    public Entry pushCapability = new Entry(new PushCapability(nextNumber++), "PushCapability", false);


    public Push(byte type) {
        super(type);

        this.addEntry(pushId);
        this.addEntry(enable);
        this.addEntry(pushType);
        this.addEntry(pushCapability);
    }
}
