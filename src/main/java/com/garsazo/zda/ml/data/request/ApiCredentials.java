/*
 * Entry list holding two StringValue entries, API at number 0 and Password at number 1. Both are
 * registered in declaration order, and the list index comes from the constructor argument.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

/**
 * The constructor parameter shadows the counter, so super gets the caller's index.
 */
public class ApiCredentials extends EntryList {

	private byte index = 0;
	public EntryList.Entry api = new EntryList.Entry(new StringValue(index++),
			"API", false);
	public EntryList.Entry password = new EntryList.Entry(new StringValue(index++),
			"Password", false);
	
	public ApiCredentials(byte index) {
		super(index);
		addEntry(api);
		addEntry(password);
	}
}
