/*
 * Int8Value subtype whose constructor only forwards its tag number.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "xi."
 */
public class EnumXi extends Int8Value
{
	public EnumXi(byte number)
	{
		super(number);
	}
}
