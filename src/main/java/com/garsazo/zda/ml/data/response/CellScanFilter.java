/*
 * Holds one cell-scan filter: four Int32 cell identifiers (ID, MNC, MCC, LAC), then count, event
 * mask and a SizedIntType actions entry built with 32. Indices run 0 to 6 in declaration order,
 * and the constructor registers the entries in that same sequence.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMaskEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;

public class CellScanFilter extends EntryList {
	/**
	 * Set before the entries below, which read it with post-increment, so cellId gets 0 and
	 * actions gets 6.
	 */
	private byte nextIndex = 0;

	public Entry cellId = new Entry(new Int32Value(nextIndex++), "ID", false);
	public Entry mnc = new Entry(new Int32Value(nextIndex++), "MNC", false);
	public Entry mcc = new Entry(new Int32Value(nextIndex++), "MCC", false);
	public Entry lac = new Entry(new Int32Value(nextIndex++), "LAC", false);
	public Entry count = new Entry(new Int8ValueBase(nextIndex++, 1), "Count", true);
	public Entry eventMask = new Entry(new EventMaskEnum(nextIndex++), "Event Mask", false);
	public Entry actions = new Entry(new SizedIntType(nextIndex++, (byte) 32), "Actions", false);

	public CellScanFilter(byte b) {
		super(b);
		addEntry(this.cellId);
		addEntry(this.mnc);
		addEntry(this.mcc);
		addEntry(this.lac);
		addEntry(this.count);
		addEntry(this.eventMask);
		addEntry(this.actions);
	}
}
