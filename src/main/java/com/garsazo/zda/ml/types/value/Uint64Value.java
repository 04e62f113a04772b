/*
 * Same eight-byte encoding and header code as Int64Value. EntryList's getUint64Or and
 * setValue2(long) cast to this class.
 */
package com.garsazo.zda.ml.types.value;

public class Uint64Value extends Int64Value
{
    public Uint64Value(byte num) {
        super(num);
    }

    public Uint64Value(byte num, long val) {
        super(num, val);
        
    }



}
