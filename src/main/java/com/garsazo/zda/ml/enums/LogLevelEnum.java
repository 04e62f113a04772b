package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The log level, as FileLogger reads it.
 */
public class LogLevelEnum extends Int8Value
{
	// Enum values
	public static final int KLOG_NONE = 0;
	public static final int KLOG_ERROR = 1;
	public static final int KLOG_WARNING = 2;
	public static final int KLOG_INFO = 3;
	public static final int KLOG_VERBOSE = 4;

	public LogLevelEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
