/*
 * Entry list of a byte Type at number 0 and an unsigned 64-bit Timestamp at number 1, both built
 * with 0 and both flagged true.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.ByteValue;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class TypedTimestamp extends EntryList {

	private byte index = 0;
	public EntryList.Entry type = new EntryList.Entry(new ByteValue(index++, 0),
			"Type", true);
	public EntryList.Entry timestamp = new EntryList.Entry(new Uint64Value(index++, 0L),
			"Timestamp", true);
	
	/**
	 * The parameter shadows the counter; the entries keep the numbers 0 and 1.
	 */
	public TypedTimestamp(byte index) {
		super(index);
		addEntry(type);
		addEntry(timestamp);
	}
}
