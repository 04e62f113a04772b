/*
 * Entry list with a single unsigned 64-bit Timestamp at number 0, built with 0L and flagged true.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class TimestampMessage extends EntryList {

	private byte index = 0;
	public EntryList.Entry timestamp = new EntryList.Entry(new Uint64Value(index++, 0L),
			"Timestamp", true);
	
	/**
	 * The argument becomes this list's index, not the entry's.
	 */
	public TimestampMessage(byte index) {
		super(index);
		addEntry(timestamp);
	}
}
