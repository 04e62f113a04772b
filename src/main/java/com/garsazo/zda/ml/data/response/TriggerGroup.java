package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * An item index is present for each entry.
 */
public class TriggerGroup extends EntryList {
    /**
     * Period
     */
    public Entry period = new Entry(new Int16Value((byte) 0, (short) 0), "Period", true);
    /**
     * Group IDs
     */
    public Entry triggerGroupIds ;
    /**
     * BLE period
     */
    public Entry blePeriod ;

    {
        // item indices are fixed, not sequential
        triggerGroupIds = new Entry(new SizedIntType((byte) 6, (byte) 16), "Trigger group IDs", false);
        // The indices are fixed at 0, 6 and 7, so there is no counter here; indices 1 to 5 are not
        // used by this class.
        blePeriod = new Entry(new Int16Value((byte) 7, (short) 0), "BlePeriod", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public TriggerGroup(byte index) {
        super(index);
        // Entries are added in index order: 0, 6, 7.
        addEntry(period);
        addEntry(triggerGroupIds);
        addEntry(blePeriod);

    }
}
