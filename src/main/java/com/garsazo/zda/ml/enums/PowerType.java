package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The power source a power rule watches.
 */
public class PowerType extends Int8Value
{
	public PowerType(byte number)
	{
		super(number);
	}
}
