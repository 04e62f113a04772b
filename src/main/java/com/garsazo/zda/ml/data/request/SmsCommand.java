/*
 * An EntryList that carries only its type byte and registers no entries.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;

public class SmsCommand extends EntryList {

    public SmsCommand(byte type) {
        super(type);

    }
}
