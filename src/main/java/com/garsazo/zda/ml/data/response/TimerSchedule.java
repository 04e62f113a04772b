package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.Int8ValueBase;

/**
 * An item index is present for each entry.
 */
public class TimerSchedule extends EntryList {
    /**
     * Indices follow declaration order: Day 0, Timeon 1, Timeoff 2.
     */
    private byte nextIndex = 0;

    /**
     * Day
     */
    public Entry day = new Entry(new Int8ValueBase(nextIndex++), "Day", false);
    /**
     * Time on
     */
    public Entry timeOn ;
    /**
     * Time off
     */
    public Entry timeOff ;

    {
        // This block runs after the Day initializer, so Timeon takes 1 and Timeoff takes 2.
        timeOn = new Entry(new Int32Value(nextIndex++), "Timeon", false);
        timeOff = new Entry(new Int32Value(nextIndex++), "Timeoff", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public TimerSchedule(byte index) {
        super(index);
        // Entries are added in index order, 0 through 2.
        addEntry(day);
        addEntry(timeOn);
        addEntry(timeOff);
    }
}
