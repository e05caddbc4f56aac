package com.prilanor.engine;

/**
 * A polygon of n corners, in order around its edge.
 */
public class CVertices2D
{
	Vector2[] vertices;

	public CVertices2D(int count)
	{
		vertices = new Vector2[count];
		for (int i = 0; i < count; i++)
		{
			vertices[i] = new Vector2();
		}
	}

	public void setPos(int index, float x, float y)
	{
		vertices[index].X = x;
		vertices[index].Y = y;
	}

	/**
	 * Writes the corners turned by angle (radians, the way SpriteBatch turns sprites) about centre
	 * into result, which has as many corners.
	 */
	public void getRotatedVertices(float angle, Vector2 centre, CVertices2D result)
	{
		final float cos = (float) Math.cos(angle);
		final float sin = (float) Math.sin(angle);
		for (int i = 0; i < vertices.length; i++)
		{
			final float x = vertices[i].X - centre.X;
			final float y = vertices[i].Y - centre.Y;
			result.setPos(i, centre.X + x * cos - y * sin, centre.Y + x * sin + y * cos);
		}
	}

	/**
	 * True when the point lies inside the polygon (crossing count of a ray to the right).
	 */
	public boolean Intersects(Vector2 point)
	{
		boolean inside = false;
		for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++)
		{
			final Vector2 a = vertices[i];
			final Vector2 b = vertices[j];
			if ((a.Y > point.Y) != (b.Y > point.Y)
					&& point.X < (b.X - a.X) * (point.Y - a.Y) / (b.Y - a.Y) + a.X)
			{
				inside = !inside;
			}
		}
		return inside;
	}
}
