package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The push service a device registers with.
 */
public class PushType extends Int8Value
{
	// Enum values
	public static final int KPUSH_GCM = 1;

	public PushType(byte number)
	{
		super(number);
	}
}
