/*
 * Int8Value that renders its value as a proximity level, using three constants for the text form.
 */
package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The proximity detection enum.
 */
public class ProximityEnum extends Int8Value
{
	// Enum values
	public static final int KPROXIMITY_FAR = 1;
	public static final int KPROXIMITY_NEAR = 2;
	public static final int KPROXIMITY_IMMEDIATE = 3;
	
	public ProximityEnum(byte number)
	{
		super(number);
	}
	
	/**
	 * Maps 1, 2 and 3 to Far, Near and Immediate; any other number, such as 0 or a negative,
	 * yields Unknown rather than failing.
	 */
	public static String describeProximity(int proximity)
	{
		switch (proximity)
		{
		case KPROXIMITY_FAR:
			return "Far";
		case KPROXIMITY_NEAR:
			return "Near";
		case KPROXIMITY_IMMEDIATE:
			return "Immediate";
		default:
			return "Unknown";
		}
	}
	
	/**
	 * Describes the inherited value field, so a value of 2 prints as Near.
	 */
	public String toString()
	{
		return describeProximity(value);
	}
}
