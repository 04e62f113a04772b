/*
 * Int8Value subtype whose constructor only forwards its tag number.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "nu."
 */
public class EnumNu extends Int8Value
{
	public EnumNu(byte number)
	{
		super(number);
	}
}
