package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The state of an identity, as ApiConstants.IDENTITY_STATE_* give it.
 */
public class StateEnum extends Int8Value
{
	// Enum values
	public static final int KSTATE_NOT_SET = 0;
	public static final int KSTATE_SET = 2;

	public StateEnum(byte number)
	{
		super(number);
	}
}
