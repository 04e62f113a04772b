/*
 * Entry list with a version string at number 0 and, at number 1, a vector of TypedTimestamp
 * elements held by TypedTimestampType.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

public class ConfigInfo extends EntryList {

	/**
	 * Numbers the entries in declaration order during field initialization.
	 */
	private byte index = 0;
	public EntryList.Entry version = new EntryList.Entry(new StringValue(index++),
			"Version", false);
	public EntryList.Entry configInfoList = new EntryList.Entry(new TypedTimestampType(index++),
			"ConfigInfoList", false);
	
	public ConfigInfo(byte index) {
		super(index);
		addEntry(version);
		addEntry(configInfoList);
	}
}
