package com.prilanor.engine;

public class Rectangle
{
	public int X, Y, Width, Height;

	public Rectangle(int x, int y, int width, int height)
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	/**
	 * True when the point lies inside; the right and bottom edges are outside.
	 */
	public boolean Intersects(Vector2 point)
	{
		return point.X >= X && point.X < X + Width && point.Y >= Y && point.Y < Y + Height;
	}
}
