package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The action an identity entry of a request asks for.
 */
public class ActionType extends Int8Value
{
	public ActionType(byte number)
	{
		super(number);
	}
}
