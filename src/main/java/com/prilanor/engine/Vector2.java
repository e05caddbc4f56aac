package com.prilanor.engine;

public class Vector2
{
	public static final Vector2 Zero = new Vector2();

	public float X, Y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		X = x;
		Y = y;
	}

	/**
	 * result = a + b; result may be a or b.
	 */
	public static void Add(Vector2 a, Vector2 b, Vector2 result)
	{
		result.X = a.X + b.X;
		result.Y = a.Y + b.Y;
	}

	/**
	 * result = a - b; result may be a or b.
	 */
	public static void Sub(Vector2 a, Vector2 b, Vector2 result)
	{
		result.X = a.X - b.X;
		result.Y = a.Y - b.Y;
	}
}
