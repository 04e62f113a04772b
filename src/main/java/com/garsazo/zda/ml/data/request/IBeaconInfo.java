/*
 * Entry list of iBeacon details: UUID bytes, Major and Minor as ShortValue, a ProximityEnum and a
 * RealValue accuracy, numbered 0 to 4 in declaration order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.ProximityEnum;
import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.RealValue;
import com.garsazo.zda.ml.types.value.ShortValue;

public class IBeaconInfo extends EntryList {

	/**
	 * Incremented once per entry while the fields initialize, so each entry number equals the
	 * position of its field; the constructor's index parameter shadows this counter.
	 */
	private byte index = 0;
	public EntryList.Entry uuid = new EntryList.Entry(new ByteArrayField(index++),
			"UUID", false);
	public EntryList.Entry major = new EntryList.Entry(new ShortValue(index++),
			"Major", false);
	public EntryList.Entry minor = new EntryList.Entry(new ShortValue(index++),
			"Minor", false);
	public EntryList.Entry proximity = new EntryList.Entry(new ProximityEnum(index++),
			"Proximity", false);
	public EntryList.Entry accuracy = new EntryList.Entry(new RealValue(index++),
			"Accuracy", false);
	
	public IBeaconInfo(byte index) {
		super(index);
		addEntry(uuid);
		addEntry(major);
		addEntry(minor);
		addEntry(proximity);
		addEntry(accuracy);
	}
}
