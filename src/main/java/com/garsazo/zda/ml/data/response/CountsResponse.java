/*
 * Declares a six-entry EntryList whose value numbers come from a running counter in declaration
 * order, then registers the entries in that same order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.StringType;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class CountsResponse extends EntryList
{
	/**
	 * Field initializers run top to bottom after super(num), so the counter is 1 before the first
	 * entry and the entries get numbers 1 through 6, from timestamp to unacknowledgedCount.
	 */
	private byte nextIndex = 1;

	public Entry timestamp = new Entry(new Uint64Value(nextIndex++, 0L), "Timestamp", true);
	public Entry newCount = new Entry(new Int16Value(nextIndex++), "New count", false);
	public Entry totalCount = new Entry(new Int16Value(nextIndex++), "Total count", false);
	public Entry unreadCount = new Entry(new Int16Value(nextIndex++), "Unread count", false);	
	public Entry newGuids = new Entry(new StringType(nextIndex++), "NewGuids", false);
	public Entry unacknowledgedCount = new Entry(new Int16Value(nextIndex++), "Unacknowleged count", false);

	public CountsResponse(byte num)
	{
		super(num);
		// These addEntry calls set the list order, which matches the declaration and numbering
		// order; keep the three in step.
		addEntry(timestamp);
		addEntry(newCount);
		addEntry(totalCount);
		addEntry(unreadCount);
		addEntry(newGuids);
		addEntry(unacknowledgedCount);
	}
}
