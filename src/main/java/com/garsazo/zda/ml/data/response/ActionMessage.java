package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * This class represents an Action that the server sends to the device
 */

/**
 * An item index is present for each entry.
 */
public class ActionMessage extends EntryList {
    /**
     * Item indices come from this counter in field declaration order, so Type gets 0, Params 1 and
     * Actions 2; moving a declaration renumbers every field after it.
     */
    private byte nextIndex = 0;
    /**
     * Type of action
     */
    public Entry type = new Entry(new Int32Value(nextIndex++),"Type",false);
    /**
     * Parameter
     */
    public Entry params = new Entry(new ParamsSpec(nextIndex++),"Params",false);
    /**
     * action list
     */
    public Entry actions;

    {
        // Actions is the third declared entry and takes index 2, with 0x20 passed as the size
        // argument.
        actions = new Entry(new SizedIntType(nextIndex++, (byte) 0x20),"Actions",false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     * @param index locator for the element in MLSchema
     */
    public ActionMessage(byte index) {
        super(index);

        // Entries are added in the same order as their indices were assigned.
        addEntry(type);
        addEntry(params);
        addEntry(actions);
    }
}
