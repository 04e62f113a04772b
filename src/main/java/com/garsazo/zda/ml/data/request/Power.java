/*
 * Describes power status as two entries, an 8-bit battery level numbered 0 and a boolean charging
 * flag numbered 1, registered in that order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.Int8ValueBase;

public class Power extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry batteryLevel = new Entry( new Int8ValueBase(nextNumber++), "BatteryLevel", false );
    public Entry charging = new Entry( new BooleanField(nextNumber++), "Charging", false );

    public Power(byte type) {
        super(type);

        this.addEntry(batteryLevel);
        this.addEntry(charging);
    }
}
