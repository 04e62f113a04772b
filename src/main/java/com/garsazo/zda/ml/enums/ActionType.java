package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The action an identity entry of a request asks for.
 */
public class ActionType extends Int8Value
{
	// Enum values
	public static final int KACTION_GET = 0;
	public static final int KACTION_SET = 1;
	public static final int KACTION_REMOVE = 2;

	public ActionType(byte number)
	{
		super(number);
	}
}
