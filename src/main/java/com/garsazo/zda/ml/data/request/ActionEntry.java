/*
 * Describes a record of three numbered entries, an ActionType followed by two string values, and
 * registers them with the EntryList base in the same order their numbers are assigned.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.ActionType;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.StringValue;

public class ActionEntry extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry actionType = new Entry(new ActionType(nextNumber++), "ActionType", false);
    public Entry type4 = new Entry(new StringValue(nextNumber++), "Type", false);
    public Entry value = new Entry(new StringValue(nextNumber++), "Value", false);

    public ActionEntry(byte type) {
        super(type);

        this.addEntry(actionType);
        this.addEntry(type4);
        this.addEntry(value);
    }
}
