package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The request type a result status answers; the agent's tasks use the same numbers as transaction ids.
 */
public class ResultTypeEnum extends Int8Value
{
	// Enum values
	public static final int KRESULT_CONFIGURATION = 0;
	public static final int KRESULT_LOCATION_UPDATE = 2;
	public static final int KRESULT_AUTHENTICATION = 3;
	public static final int KRESULT_PUSH = 4;
	public static final int KRESULT_XML = 5;
	public static final int KRESULT_MESSAGE_COUNT = 6;
	public static final int KRESULT_IDENTITY = 7;
	public static final int KRESULT_DEVICE_INFO = 8;
	public static final int KRESULT_LOG = 9;

	public ResultTypeEnum(byte number)
	{
		super(number);
	}
}
