/*
 * Shared base for the 8-, 16- and 32-bit integer fields: it holds the value as an int and prints
 * and compares it, while subclasses supply read, write and size for their widths.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.FieldTag;

public class IntValue extends FieldTag
{
    public IntValue(byte num, byte type) {
        super(num, type);
    }
    public IntValue(byte num, byte type, int val) {
        super(num, type);
        value = val;
    }
    public void appendTo(StringBuffer s, int ilevel)
    {
        s.append(value);
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        // Any two IntValue subclasses with equal values match, so an Int8ValueBase holding 5
        // matches an Int16Value holding 5.
        return (element instanceof IntValue) && (value == ((IntValue)element).value);
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    public int value = 0;

}
