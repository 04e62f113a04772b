/*
 * Collection type whose elements are integer fields of a fixed bit width, each carrying this
 * collection's getType().
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.MlElement;

public class SizedIntType extends VectorCollection
{
    public SizedIntType(byte num, byte sz)
    {
        super(num);
        size = sz;
    }

    public IntValue toIntValue()
    {
        // Only 8, 16 and 32 select a class; any other width makes this method, and so
        // createElement, return null.
        switch(size)
        {
        case 8:
            return (new Int8ValueBase(getType()));

        case 16:
            return (new Int16Value(getType()));

        case 32:
            return (new Int32Value(getType()));

        default:
            return null;
        }
    }

    public MlElement createElement()
    {
        return toIntValue();
    }

    private byte size;
}
