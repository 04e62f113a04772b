/*
 * Int8Value subtype with two constructors: one passes only the tag number, the other also passes a
 * value width to Int8Value.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * An enum field with the Greek name "tau."
 */
public class EnumTau extends Int8Value
{
	public EnumTau(byte number)
	{
		super(number);
	}
	
	public EnumTau(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
