package com.prilanor.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws sprites and text into the game's native-size frame at once, in call order. A colour's A
 * is the opacity; the colours the game passes are white faded by it.
 */
public class SpriteBatch
{
	Canvas canvas;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	PorterDuffXfermode additive = new PorterDuffXfermode(PorterDuff.Mode.ADD);
	Rect source = new Rect();
	RectF destination = new RectF();

	SpriteBatch(Canvas canvas)
	{
		this.canvas = canvas;
	}

	public void Begin()
	{
		paint.setXfermode(null);
	}

	public void Begin(SpriteSortMode sortMode, BlendState blendState)
	{
		paint.setXfermode(blendState == BlendState.Additive ? additive : null);
	}

	/**
	 * Nothing waits: every sprite was drawn when it was given.
	 */
	public void End()
	{
	}

	public void Draw(Texture2D texture, Vector2 position, Color color)
	{
		destination.set(position.X, position.Y, position.X + texture.Width, position.Y + texture.Height);
		drawBitmap(texture, null, color);
	}

	/**
	 * Stretches the whole texture over the rectangle.
	 */
	public void Draw(Texture2D texture, Rectangle rectangle, Color color)
	{
		destination.set(rectangle.X, rectangle.Y, rectangle.X + rectangle.Width, rectangle.Y + rectangle.Height);
		drawBitmap(texture, null, color);
	}

	/**
	 * Puts the origin point of the texture (or of its sourceRectangle, null for the whole) on
	 * position, turned by rotation (radians, clockwise on screen) and scaled about it.
	 */
	public void Draw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color,
			float rotation, Vector2 origin, float scale, SpriteEffects effects, float layerDepth)
	{
		canvas.save();
		canvas.translate(position.X, position.Y);
		canvas.rotate((float) Math.toDegrees(rotation));
		canvas.scale(scale, scale);
		canvas.translate(-origin.X, -origin.Y);
		if (sourceRectangle == null)
		{
			destination.set(0, 0, texture.Width, texture.Height);
			drawBitmap(texture, null, color);
		}
		else
		{
			final float f = texture.bitmap.getWidth() / (float) texture.Width;
			source.set(Math.round(sourceRectangle.X * f), Math.round(sourceRectangle.Y * f),
					Math.round((sourceRectangle.X + sourceRectangle.Width) * f),
					Math.round((sourceRectangle.Y + sourceRectangle.Height) * f));
			destination.set(0, 0, sourceRectangle.Width, sourceRectangle.Height);
			drawBitmap(texture, source, color);
		}
		canvas.restore();
	}

	/**
	 * The text's top left corner is at position.
	 */
	public void DrawString(SpriteFont font, String text, Vector2 position, Color color)
	{
		paint.setTypeface(font.typeface);
		paint.setTextSize(font.size);
		paint.setColor(android.graphics.Color.WHITE);
		setAlpha(color);
		canvas.drawText(text, position.X, position.Y - paint.ascent(), paint);
	}

	void drawBitmap(Texture2D texture, Rect src, Color color)
	{
		setAlpha(color);
		canvas.drawBitmap(texture.bitmap, src, destination, paint);
	}

	void setAlpha(Color color)
	{
		paint.setAlpha(Math.max(0, Math.min(255, color.A)));
	}
}
