package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringType;

/**
 * An item index is present for each entry.
 */

public class SmsCommandConfig extends EntryList {
    /**
     * Command is the only entry, so it takes index 0.
     */
    private byte nextIndex = 0;

    /**
     * sms command
     */
    public Entry command ;

    {
        // StringType is used here, while other entries in these files use StringValue.
        command = new Entry(new StringType(nextIndex++), "Command", false);
    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public SmsCommandConfig(byte index) {
        // The entry list holds just the Command entry.
        super(index);
        addEntry(command);
    }
}
