/*
 * Int8Value subtype whose constructor passes the tag number and value width straight to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "iota."
 */
public class EnumIota extends Int8Value
{
	public EnumIota(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
