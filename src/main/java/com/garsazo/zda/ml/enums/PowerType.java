package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The power source a power rule watches.
 */
public class PowerType extends Int8Value
{
	// Enum values
	public static final int KPOWER_LOW_BATTERY = 0;
	public static final int KPOWER_CHARGING = 1;
	public static final int KPOWER_ON_BATTERY = 2;

	public PowerType(byte number)
	{
		super(number);
	}
}
