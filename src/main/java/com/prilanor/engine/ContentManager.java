package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the game's content from its assets.
 */
public class ContentManager
{
	GameActivity game;

	ContentManager(GameActivity game)
	{
		this.game = game;
	}

	/**
	 * Reads assets/name.png. Below a textureScaleFactor of 1 the bitmap is kept that much smaller,
	 * while Width and Height stay the picture's full size, at which it is drawn.
	 */
	public Texture2D LoadTexture2D(String name)
	{
		try (InputStream in = game.getAssets().open(name + ".png"))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final float factor = game.textureScaleFactor;
			if (factor != 1.0f)
			{
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * factor)),
						Math.max(1, Math.round(height * factor)), true);
			}
			return new Texture2D(bitmap, width, height);
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing texture " + name, e);
		}
	}
}
