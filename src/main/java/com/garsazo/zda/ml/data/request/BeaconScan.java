/*
 * Entry list for one beacon scan: a 16-bit RSSI, raw advertisement bytes and a nested IBeaconInfo
 * list, numbered 0 to 2.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;

public class BeaconScan extends EntryList {

	/**
	 * Runs after super(index) in declaration order, giving the entries 0, 1 and 2; the same-named
	 * constructor parameter is what super receives.
	 */
	private byte index = 0;
	public EntryList.Entry rssi = new EntryList.Entry(new Int16Value(index++),
			"RSSI", false);
	public EntryList.Entry advertisement = new EntryList.Entry(new ByteArrayField(index++),
			"Advertisement", false);
	public EntryList.Entry iBeacon = new EntryList.Entry(new IBeaconInfo(index++),
			"iBeacon", false);
	
	public BeaconScan(byte index) {
		super(index);
		addEntry(rssi);
		addEntry(advertisement);
		addEntry(iBeacon);
	}
}
