/*
 * Groups three cache limits as entries indexed 0 to 2 by the nextIndex counter: maxItems, maxAge
 * and maxBatchSize. Each is built with an explicit second argument, 10 for the batch size and 0
 * for the others.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.Int32Value;

public class CacheSettings extends EntryList {
	private byte nextIndex = 0;
	
	public Entry maxItems = new Entry(new Int16Value(nextIndex++, (short) 0), "Max Items", true);
	public Entry maxAge = new Entry(new Int32Value(nextIndex++, 0), "Max Age", true);
	public Entry maxBatchSize = new Entry(new Int16Value(nextIndex++, (short) 10), "Max Batch Size", true);

	public CacheSettings(byte b) {
		super(b);
		addEntry(this.maxItems);
		addEntry(this.maxAge);
		addEntry(this.maxBatchSize);
	}
}
