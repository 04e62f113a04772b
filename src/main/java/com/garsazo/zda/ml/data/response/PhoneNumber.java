package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

/**
 * An item index is present for each entry.
 */
public class PhoneNumber extends EntryList {
    /**
     * Indices follow declaration order, so Country gets 0 and Number gets 1.
     */
    private byte nextIndex = 0;

    /**
     * Country
     */
    public Entry country = new Entry(new StringValue(nextIndex++), "Country", false);
    /**
     * mobile number
     */
    public Entry number ;

    {
        // This block runs after the field initializer above, so Number takes index 1.
        number = new Entry(new StringValue(nextIndex++), "Number", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public PhoneNumber(byte index) {
        super(index);
        // Country is added first, then Number, matching their index order.
        addEntry(country);
        addEntry(number);
    }

}
