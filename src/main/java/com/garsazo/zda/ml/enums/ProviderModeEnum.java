package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * How a location provider is used: off, on while its radio is on, or always.
 */
public class ProviderModeEnum extends Int8Value
{
	public ProviderModeEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
