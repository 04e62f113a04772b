/*
 * Describes a GPS fix as six numbered entries: four real values, an 8-bit satellite count and a
 * coordinate pair. They are numbered 0 through 5 in declaration order and registered in that same
 * order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.PairValue;
import com.garsazo.zda.ml.types.value.RealValue;

public class GpsLocation extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry speed = new Entry( new RealValue(nextNumber++), "Speed", false );
    public Entry course = new Entry( new RealValue(nextNumber++), "Course", false );
    public Entry altitude = new Entry( new RealValue(nextNumber++), "Altitude", false );
    public Entry accuracy = new Entry( new RealValue(nextNumber++), "Accuracy", false );
    public Entry satellites = new Entry( new Int8ValueBase(nextNumber++), "Satellites", false );
    /**
     * Coordinates is declared last and so gets number 5; moving it up would renumber every entry
     * it passes.
     */
    public Entry coordinates = new Entry( new PairValue(nextNumber++), "Coordinates", false );


    public GpsLocation(byte type) {
        super(type);

        this.addEntry(speed);
        this.addEntry(course);
        this.addEntry(altitude);
        this.addEntry(accuracy);
        this.addEntry(satellites);
        this.addEntry(coordinates);
    }
}
