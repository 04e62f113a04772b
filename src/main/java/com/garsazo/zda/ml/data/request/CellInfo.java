/*
 * Entry list for one cell observation: ID, MNC, MCC and LAC as 32-bit integers, a 32-bit RSSI and
 * a CellType enum, numbered 0 to 5 in declaration order.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.CellType;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;

public class CellInfo extends EntryList {

	private byte index = 0;
	public EntryList.Entry id = new EntryList.Entry(new Int32Value(index++),
			"ID", false);
	public EntryList.Entry mnc = new EntryList.Entry(new Int32Value(index++),
			"MNC", false);
	public EntryList.Entry mcc = new EntryList.Entry(new Int32Value(index++),
			"MCC", false);
	public EntryList.Entry lac = new EntryList.Entry(new Int32Value(index++),
			"LAC", false);
	public EntryList.Entry rssi = new EntryList.Entry(new Int32Value(index++),
			"RSSI", false);
	public EntryList.Entry type = new EntryList.Entry(new CellType(index++),
			"Type", false);
	
	/**
	 * The parameter shadows the private counter, so super receives the caller's index; the
	 * addEntry order matches the entry numbering.
	 */
	public CellInfo(byte index) {
		super(index);
		addEntry(id);
		addEntry(mnc);
		addEntry(mcc);
		addEntry(lac);
		addEntry(rssi);
		addEntry(type);
	}
}
