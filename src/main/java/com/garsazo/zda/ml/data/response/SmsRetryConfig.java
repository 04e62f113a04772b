package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * An item index is present for each entry.
 */

public class SmsRetryConfig extends EntryList{
    /**
     * Indices follow this initializer block: HTTP Retry 0, SMS 1, HTTP Backoff 2.
     */
    private byte nextIndex = 0;

    /**
     * Count of http roaming retries
     */
    public Entry httpRetry ;
    /**
     * Use sms for roaming?
     */
    public Entry sms ;
    /**
     * http backoff timer
     */
    public Entry httpBackoff ;

    {
        // HTTP Retry starts at 0 and SMS at false; both are built with true as the last argument,
        // while HTTP Backoff is built with false.
        httpRetry = new Entry(new Int8ValueBase(nextIndex++, 0), "HTTP Retry", true);
        sms = new Entry(new BooleanField(nextIndex++, false), "SMS", true);
        // HTTP Backoff takes index 2, with 0x10 passed as the size argument.
        httpBackoff = new Entry(new SizedIntType(nextIndex++, (byte) 0x10), "HTTP Backoff", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public SmsRetryConfig(byte index) {
        super(index);

        addEntry(httpRetry);
        addEntry(sms);
        addEntry(httpBackoff);
    }
}
