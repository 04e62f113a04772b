/*
 * Describes one MAC scan filter: a PrefixValue MAC, RSSI high and low bounds, a count built with
 * 1, an event mask and a SizedIntType actions entry built with 32. MacScanFilterType creates
 * these, passing its getType() to the constructor.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMaskEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.PrefixValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

public class MacScanFilter extends EntryList {
	/**
	 * Each initializer below post-increments this, so mac takes index 0 and actions takes 5.
	 */
	private byte nextIndex = 0;

	public Entry mac = new Entry(new PrefixValue(nextIndex++), "MAC", false);
	public Entry rssiHigh = new Entry(new Int8ValueBase(nextIndex++), "RSSI High", false);
	public Entry rssiLow = new Entry(new Int8ValueBase(nextIndex++), "RSSI Low", false);
	public Entry count = new Entry(new Int8ValueBase(nextIndex++, 1), "Count", true);
	public Entry eventMask = new Entry(new EventMaskEnum(nextIndex++), "Event Mask", false);
	public Entry actions = new Entry(new SizedIntType(nextIndex++, (byte) 32), "Actions", false);
	
	public MacScanFilter(byte b) {
		super(b);
		addEntry(this.mac);
		addEntry(this.rssiHigh);
		addEntry(this.rssiLow);
		addEntry(this.count);
		addEntry(this.eventMask);
		addEntry(this.actions);
	}
}
