package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The kind of location shot, as LocationService starts it.
 */
public class LocationShotTypeEnum extends Int8Value
{
	// Enum values
	public static final int KSHOT_FAST_FIX = 0;
	public static final int KSHOT_WAIT_FOR_ACCURACY = 1;
	public static final int KSHOT_MOVEMENT_ONLY = 2;
	public static final int KSHOT_MINI = 3;

	public LocationShotTypeEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
