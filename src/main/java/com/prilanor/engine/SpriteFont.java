package com.prilanor.engine;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A TrueType font from the assets, drawn at one size in native units.
 */
public class SpriteFont
{
	Typeface typeface;
	float size = 40.0f;

	SpriteFont(Typeface typeface)
	{
		this.typeface = typeface;
	}

	/**
	 * Reads assets/name.ttf.
	 */
	public static SpriteFont loadSpriteFont(Context context, ContentManager content, String name)
	{
		return new SpriteFont(Typeface.createFromAsset(context.getAssets(), name + ".ttf"));
	}
}
