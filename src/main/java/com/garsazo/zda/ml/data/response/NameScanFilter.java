/*
 * Describes one name scan filter laid out like MacScanFilter, except that a string name replaces
 * the MAC prefix at index 0. RSSI bounds, a count built with 1, an event mask and a SizedIntType
 * actions entry built with 32 follow, and the constructor registers them in that order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMaskEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;
import com.garsazo.zda.ml.types.value.StringValue;

public class NameScanFilter extends EntryList {
	/**
	 * Each initializer below reads this value and then increments it, giving name 0, rssiHigh 1
	 * and actions 5.
	 */
	private byte nextIndex = 0;

	public Entry name = new Entry(new StringValue(nextIndex++), "Name", false);
	public Entry rssiHigh = new Entry(new Int8ValueBase(nextIndex++), "RSSI High", false);
	public Entry rssiLow = new Entry(new Int8ValueBase(nextIndex++), "RSSI Low", false);
	public Entry count = new Entry(new Int8ValueBase(nextIndex++, 1), "Count", true);
	public Entry eventMask = new Entry(new EventMaskEnum(nextIndex++), "Event Mask", false);
	public Entry actions = new Entry(new SizedIntType(nextIndex++, (byte) 32), "Actions", false);
	

	public NameScanFilter(byte b) {
		super(b);
		addEntry(this.name);
		addEntry(this.rssiHigh);
		addEntry(this.rssiLow);
		addEntry(this.count);
		addEntry(this.eventMask);
		addEntry(this.actions);
	}
}
