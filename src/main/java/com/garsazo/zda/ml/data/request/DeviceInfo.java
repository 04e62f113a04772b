/*
 * Entry list for one observed device: a 16-bit RSSI, a MAC address, a name string and a 32-bit
 * class value, numbered 0 to 3.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.MacAddressValue;
import com.garsazo.zda.ml.types.value.StringValue;

public class DeviceInfo extends EntryList {

	/**
	 * Field initializers use this counter in textual order, so moving a field renumbers it and
	 * changes its wire number.
	 */
	private byte index = 0;
	public EntryList.Entry rssi = new EntryList.Entry(new Int16Value(index++),
			"RSSI", false);
	public EntryList.Entry mac = new EntryList.Entry(new MacAddressValue(index++),
			"MAC", false);
	public EntryList.Entry name = new EntryList.Entry(new StringValue(index++),
			"Name", false);
	public EntryList.Entry deviceClass = new EntryList.Entry(new Int32Value(index++),
			"Class", false);
	
	public DeviceInfo(byte index) {
		super(index);
		addEntry(rssi);
		addEntry(mac);
		addEntry(name);
		addEntry(deviceClass);
	}
}
