/*
 * Int8Value subtype whose constructor only passes its tag number up to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "zeta."
 */
public class EnumZeta extends Int8Value
{
	public EnumZeta(byte number)
	{
		super(number);
	}
}
