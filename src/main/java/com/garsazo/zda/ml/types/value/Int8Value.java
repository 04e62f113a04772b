/*
 * Adds no behaviour to Int8ValueBase; EntryList's getIntOr and setValue(int) cast to this class.
 */
package com.garsazo.zda.ml.types.value;

public class Int8Value extends Int8ValueBase
{
    public Int8Value(byte num) {
        super(num);
    }

    public Int8Value(byte num, int val) {
        super(num, val);
    }


}
