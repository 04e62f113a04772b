/*
 * Int8Value subtype whose constructor only passes its tag number up to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "theta."
 */
public class EnumTheta extends Int8Value
{
	public EnumTheta(byte number)
	{
		super(number);
	}
}
