package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Uint64Value;

/**
 * An item index is present for each entry.
 */
public class TriggerActionList extends EntryList {
    /**
     * Trigger Action takes index 0 and Timestamp takes 1, in declaration order.
     */
    private byte nextIndex = 0;

    /**
     * Trigger actions
     */
    public Entry triggerAction = new Entry(new ActionRefSpec(nextIndex++), "Trigger Action", false);
    /**
     * Timestamp, 0 by default
     */
    public Entry timestamp;

    {
        // Timestamp starts at 0L and is built with true as the last argument.
        timestamp = new Entry(new Uint64Value(nextIndex++, 0L), "Timestamp", true);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public TriggerActionList(byte index) {
        super(index);

        // Entries are added in index order.
        addEntry(triggerAction);
        addEntry(timestamp);
    }
}
