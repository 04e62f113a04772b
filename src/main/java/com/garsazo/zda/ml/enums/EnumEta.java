/*
 * Int8Value subtype whose constructor passes the tag number and value width straight to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "eta."
 */
public class EnumEta extends Int8Value
{
	public EnumEta(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
