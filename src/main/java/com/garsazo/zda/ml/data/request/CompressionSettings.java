/*
 * Entry list that pairs a CompressionType enum at number 0 with a byte array named XML at number
 * 1.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.CompressionType;
import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;

public class CompressionSettings extends EntryList {

	private byte index = 0;
	public EntryList.Entry compression = new EntryList.Entry(new CompressionType(index++),
			"Compression", false);
	public EntryList.Entry xml = new EntryList.Entry(new ByteArrayField(index++),
			"XML", false);
	
	/**
	 * The argument sets this list's own index; the counter has already numbered the two entries.
	 */
	public CompressionSettings(byte index) {
		super(index);
		addEntry(compression);
		addEntry(xml);
	}
}
