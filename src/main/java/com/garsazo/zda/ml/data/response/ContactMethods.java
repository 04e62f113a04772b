/*
 * Pairs two contact entries, a PhoneNumberSpec at index 0 and an email string at index 1, both
 * numbered by the nextIndex counter in declaration order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

public class ContactMethods extends EntryList {
	private byte nextIndex = 0;

	public Entry phone  = new Entry(new PhoneNumberSpec(nextIndex++), "Phone", false);
	public Entry email = new Entry(new StringValue(nextIndex++), "Email", false);

	public ContactMethods(byte b) {
		super(b);
		addEntry(this.phone);
		addEntry(this.email);
	}
}
