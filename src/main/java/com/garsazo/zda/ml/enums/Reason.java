package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * Why a location update is sent, as the trigger handlers and the client give it.
 */
public class Reason extends Int8Value
{
	public Reason(byte number)
	{
		super(number);
	}
}
