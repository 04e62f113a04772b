package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The request type of a result status.
 */
public class ResultTypeEnum extends Int8Value
{
	// Enum values
	public static final int KRESULT_MESSAGE_COUNT = 6;

	public ResultTypeEnum(byte number)
	{
		super(number);
	}
}
