/*
 * Entry list for one Wi-Fi scan result: a 16-bit RSSI, a MAC address, strings for SSID, rates and
 * security, an 8-bit channel and a WifiMode enum, numbered 0 to 6 in declaration order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.WifiMode;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.MacAddressValue;
import com.garsazo.zda.ml.types.value.StringValue;

public class WifiScanResult extends EntryList {

	private byte index = 0;
	public EntryList.Entry rssi = new EntryList.Entry(new Int16Value(index++),
			"RSSI", false);
	public EntryList.Entry mac = new EntryList.Entry(new MacAddressValue(index++),
			"MAC", false);
	public EntryList.Entry ssid = new EntryList.Entry(new StringValue(index++),
			"SSID", false);
	public EntryList.Entry rates = new EntryList.Entry(new StringValue(index++),
			"Rates", false);
	/**
	 * Channel is number 4 because it is the fifth field to take from the counter, even though a
	 * string comes before it and after it.
	 */
	public EntryList.Entry channel = new EntryList.Entry(new Int8ValueBase(index++),
			"Channel", false);
	public EntryList.Entry security = new EntryList.Entry(new StringValue(index++),
			"Security", false);
	public EntryList.Entry mode = new EntryList.Entry(new WifiMode(index++),
			"Mode", false);
	
	/**
	 * The parameter shadows the counter, so super gets the caller's index, and addEntry follows
	 * the same order as the numbering.
	 */
	public WifiScanResult(byte index) {
		super(index);
		addEntry(rssi);
		addEntry(mac);
		addEntry(ssid);
		addEntry(rates);
		addEntry(channel);
		addEntry(security);
		addEntry(mode);
	}
}
