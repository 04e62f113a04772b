/*
 * Represents one location fix as four entries indexed 0 to 3: a PairValue for coordinates, a
 * LocationTypeEnum, and RealValue accuracy and speed. None takes a second constructor argument,
 * and the constructor registers them in declaration order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.LocationTypeEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.PairValue;
import com.garsazo.zda.ml.types.value.RealValue;

public class LocationFix extends EntryList {

	private byte nextIndex = 0;
	
	public  Entry coordinates = new Entry(new PairValue(nextIndex++),		"Coordinates", false);
	public  Entry type = new Entry(new LocationTypeEnum(nextIndex++),		"Type", false);
	public  Entry accuracy = new Entry(new RealValue(nextIndex++),		"Accuracy", false);
	public  Entry speed = new Entry(new RealValue(nextIndex++),			"Speed", false);
	
	public LocationFix(byte b) {
		super(b);
		addEntry(this.coordinates);
		addEntry(this.type);
		addEntry(this.accuracy);
		addEntry(this.speed);
	}

}
