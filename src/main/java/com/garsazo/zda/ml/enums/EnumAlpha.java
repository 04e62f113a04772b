/*
 * Int8Value subtype whose constructor only passes its tag number up to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "alpha".
 */
public class EnumAlpha extends Int8Value
{
	public EnumAlpha(byte number)
	{
		super(number);
	}
}
