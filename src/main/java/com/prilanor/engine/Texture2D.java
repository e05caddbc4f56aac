package com.prilanor.engine;

import android.graphics.Bitmap;

/**
 * A picture with its size in native units; the bitmap itself may be smaller (textureScaleFactor).
 */
public class Texture2D
{
	public int Width, Height;
	public float halfWidth, halfHeight;
	Bitmap bitmap;

	Texture2D(Bitmap bitmap, int width, int height)
	{
		this.bitmap = bitmap;
		Width = width;
		Height = height;
		halfWidth = width / 2.0f;
		halfHeight = height / 2.0f;
	}
}
