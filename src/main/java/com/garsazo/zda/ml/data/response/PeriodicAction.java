package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.RuleType;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * An item index is present for each entry.
 */
public class PeriodicAction extends EntryList {
    /**
     * Indices follow this initializer block: Period 0, Type 1, Actions 2.
     */
    private byte nextIndex = 0;

    /**
     * period
     */
    public Entry period ;
    /**
     * type
     */
    public Entry type ;

    /**
     * action list
     */
    public Entry actions ;

    {
        period = new Entry(new Int32Value(nextIndex++), "Period", false);
        type = new Entry(new RuleType(nextIndex++), "Type", false);
        // Actions takes index 2, with 0x20 passed as the size argument.
        actions = new Entry(new SizedIntType(nextIndex++, (byte) 0x20), "Actions", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public PeriodicAction(byte index) {
        super(index);

        // Entries are added in index order.
        addEntry(period);
        addEntry(type);
        addEntry(actions);

    }

}
