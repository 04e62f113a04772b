/*
 * Records one SensorState for each source in the order gps, wifi, cellTower, bluetooth3,
 * bluetooth4 and power, numbered 0 through 5 and registered in that order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.SensorState;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;

public class SensorStatus extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry gps = new Entry(new SensorState(nextNumber++), "Gps", false);
    public Entry wifi = new Entry(new SensorState(nextNumber++), "Wifi", false);
    public Entry cellTower = new Entry(new SensorState(nextNumber++), "CellTower", false);
    public Entry bluetooth3 = new Entry(new SensorState(nextNumber++), "Bluetooth3", false);
    public Entry bluetooth4 = new Entry(new SensorState(nextNumber++), "Bluetooth4", false);
    /**
     * power gets number 5 here. The entry names repeat those in LocationUpdate, but the numbers
     * differ, since there power is 3 and gps is 4.
     */
    public Entry power = new Entry(new SensorState(nextNumber++), "Power", false);

    public SensorStatus(byte type) {
        super(type);

        this.addEntry(gps);
        this.addEntry(wifi);
        this.addEntry(cellTower);
        this.addEntry(bluetooth3);
        this.addEntry(bluetooth4);
        this.addEntry(power);
    }
}
