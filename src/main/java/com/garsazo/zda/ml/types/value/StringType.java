/*
 * Collection type whose createElement returns a fresh StringValue carrying this collection's
 * getType().
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.MlElement;

public class StringType extends VectorCollection
{
    public StringType(byte num)
    {
        super(num);
    }

    public StringValue toStringValue()
    {
        return (new StringValue(getType()));
    }

    public MlElement createElement()
    {
        return toStringValue();
    }
}
