/*
 * Int8Value subtype whose constructor only forwards its tag number.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "rho."
 */
public class EnumRho extends Int8Value
{
	public EnumRho(byte number)
	{
		super(number);
	}
}
