/*
 * Holds server retry settings as four entries indexed 0 to 3: an HTTP retry value built with 1,
 * two SMS flags built with false, and a SizedIntType HTTP backoff built with 16. Only the backoff
 * entry passes false as Entry's last argument; the other three pass true.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;

public class ServerRetrySettings extends EntryList {
	private byte nextIndex = 0;

	public Entry httpRetry = new Entry(new Int8ValueBase(nextIndex++, 1), "HTTP Retry", true);
	public Entry sms = new Entry(new BooleanField(nextIndex++, false), "SMS", true);
	public Entry smsInternational = new Entry(new BooleanField(nextIndex++, false), "SMS International", true);
	public Entry httpBackoff = new Entry(new SizedIntType(nextIndex++, (byte) 16), "HTTP Backoff", false);

	public ServerRetrySettings(byte b) {
		super(b);
		addEntry(this.httpRetry);
		addEntry(this.sms);
		addEntry(this.smsInternational);
		addEntry(this.httpBackoff);
	}
}
