/*
 * Lists five location sources (GPS, Wifi, cell, Bluetooth and Bluetooth4) as ProviderModeEnum
 * entries indexed 0 to 4. Their second arguments differ: 1 for GPS and cell, 2 for Wifi, and 0 for
 * both Bluetooth entries.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.ProviderModeEnum;
import com.garsazo.zda.ml.types.value.EntryList;

public class LocationProviders extends EntryList {
	private byte nextIndex = 0;

	public Entry gps = new Entry(new ProviderModeEnum(nextIndex++, 1), "GPS", true);
	public Entry wifi = new Entry(new ProviderModeEnum(nextIndex++, 2), "Wifi", true);
	public Entry cell = new Entry(new ProviderModeEnum(nextIndex++, 1), "Cell", true);
	public Entry bluetooth = new Entry(new ProviderModeEnum(nextIndex++, 0), "Bluetooth", true);
	public Entry bluetooth4 = new Entry(new ProviderModeEnum(nextIndex++, 0), "Bluetooth4", true);

	public LocationProviders(byte b) {
		super(b);
		addEntry(this.gps);
		addEntry(this.wifi);
		addEntry(this.cell);
		addEntry(this.bluetooth);
		addEntry(this.bluetooth4);
	}
	
}
