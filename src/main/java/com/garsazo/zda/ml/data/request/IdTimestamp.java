/*
 * Entry list of a 16-bit Id at number 0 and an unsigned 64-bit Timestamp at number 1. The
 * Timestamp value is built with 0L and its entry is flagged true, unlike Id.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class IdTimestamp extends EntryList {

	private byte index = 0;
	public EntryList.Entry id = new EntryList.Entry(new Int16Value(index++),
			"Id", false);
	public EntryList.Entry timestamp = new EntryList.Entry(new Uint64Value(index++, 0L),
			"Timestamp", true);
	
	public IdTimestamp(byte index) {
		super(index);
		addEntry(id);
		addEntry(timestamp);
	}
}
