/*
 * Entry list for system details: an unsigned 64-bit time, a version string, debug bytes and a
 * CompressionType, numbered 0 to 3.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.CompressionType;
import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class SystemInfo extends EntryList {

	private byte index = 0;
	public EntryList.Entry time = new EntryList.Entry(new Uint64Value(index++),
			"Time", false);
	public EntryList.Entry version = new EntryList.Entry(new StringValue(index++),
			"Version", false);
	public EntryList.Entry debug = new EntryList.Entry(new ByteArrayField(index++),
			"Debug", false);
	public EntryList.Entry compression = new EntryList.Entry(new CompressionType(index++),
			"Compression", false);
	
	/**
	 * The parameter shadows the counter, so super gets the caller's index, and the entries are
	 * registered in the same order as they are numbered.
	 */
	public SystemInfo(byte index) {
		super(index);
		addEntry(time);
		addEntry(version);
		addEntry(debug);
		addEntry(compression);
	}
}
