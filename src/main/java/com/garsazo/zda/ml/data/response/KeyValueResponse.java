/*
 * Pairs an Int32Value entry with a StringValue entry in one EntryList.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.StringValue;

/**
 * A key/value pair.
 */
public class KeyValueResponse extends EntryList
{
	/**
	 * Starts at 0, so identifier takes number 0 and value takes number 1.
	 */
	private byte nextIndex = 0;
	
	public Entry identifier = new Entry(new Int32Value(nextIndex++), "ID", false);
	public Entry value = new Entry(new StringValue(nextIndex++), "Value", false);
	
	public KeyValueResponse(byte num)
	{
		super(num);
		addEntry(identifier);
		addEntry(value);
	}
}
