package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.PowerType;
import com.garsazo.zda.ml.enums.RuleType;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * An item index is present for each entry.
 */
public class PowerStatus extends EntryList {
    /**
     * Indices follow declaration order: Battery Level 0, Power Type 1, Type 2, Actions 3.
     */
    private byte nextIndex = 0;
    /**
     * battery level
     */
    public Entry batteryLevel = new Entry(new Int8ValueBase(nextIndex++), "Battery Level", false);
    /**
     * power type
     */
    public Entry powerType ;
    /**
     * type
     */
    public Entry type ;
    /**
     * action list
     */
    public Entry actions ;


    {
        // This block runs after the Battery Level initializer, so numbering continues from 1 here.
        powerType = new Entry(new PowerType(nextIndex++), "Power Type", false);
        type = new Entry(new RuleType(nextIndex++), "Type", false);
        // Actions takes index 3, with 0x20 passed as the size argument.
        actions = new Entry(new SizedIntType(nextIndex++, (byte) 0x20), "Actions", false);
    }

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public PowerStatus(byte index) {
        super(index);
        // Entries are added in index order, 0 through 3.
        addEntry(batteryLevel);
        addEntry(powerType);
        addEntry(type);
        addEntry(actions);
    }
}
