/*
 * Float Clamp, Min and Max; Clamp caps at max, then lifts to min, so min wins when it is above
 * max.
 */
package com.prilanor.engine;

public class MathHelper
{
	public static float Clamp(float value, float min, float max)
	{
		return Max(min, Min(value, max));
	}

	public static float Min(float a, float b)
	{
		return a < b ? a : b;
	}

	public static float Max(float a, float b)
	{
		return a > b ? a : b;
	}
}
