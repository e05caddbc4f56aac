package com.prilanor.engine;

/**
 * A premultiplied colour, each channel 0 to 255: A is the opacity and R, G and B are never above it.
 */
public class Color
{
	public static final Color White = new Color(255, 255, 255, 255);

	public int R, G, B, A;

	public Color(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public Color(Color color)
	{
		this(color.R, color.G, color.B, color.A);
	}
}
