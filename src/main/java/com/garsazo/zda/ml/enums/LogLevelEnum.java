package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The log level, as FileLogger reads it.
 */
public class LogLevelEnum extends Int8Value
{
	public LogLevelEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
