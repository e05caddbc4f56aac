/*
 * Checks the engine on Robolectric. One test draws through a SpriteBatch into a black 100x100
 * bitmap and reads back pixels for rotation, tint, stretching, additive blending and text. The
 * other starts the game on a 480x320 screen, where textures load at half size and touches map back
 * to 1024-wide coordinates.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.prilanor.balanceblox.BalanceBloxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	/**
	 * Makes a texture of one solid colour whose logical size matches its bitmap's.
	 */
	static Texture2D texture(int colour, int width, int height)
	{
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return new Texture2D(bitmap, width, height);
	}

	@Test
	public void frameShowsWhatTheSpriteBatchWasGiven()
	{
		final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff000000);
		final SpriteBatch batch = new SpriteBatch(new Canvas(frame));
		final Texture2D red = texture(0xffff0000, 20, 4);
		batch.Begin();
		// Turned a quarter turn about its left middle, the 20x4 strip runs down from (50, 50), so
		// (50, 65) is red and (60, 51), which it would cover unturned, stays black.
		batch.Draw(red, new Vector2(50, 50), null, Color.White, (float) (Math.PI / 2), new Vector2(0, 2), 1, SpriteEffects.None, 0);
		// A half-alpha grey tint leaves about 0x80 of red over black.
		batch.Draw(red, new Vector2(10, 10), new Color(128, 128, 128, 128));
		batch.Draw(red, new Rectangle(0, 90, 100, 10), Color.White);
		batch.Draw(texture(0xff00ff00, 20, 4), new Vector2(10, 80), Color.White);
		batch.DrawString(new SpriteFont(Typeface.DEFAULT), "88", new Vector2(60, 5), Color.White);
		batch.End();
		// Additive red over the green drawn at (10, 80) gives yellow.
		batch.Begin(SpriteSortMode.Immediate, BlendState.Additive);
		batch.Draw(red, new Vector2(10, 80), Color.White);
		batch.End();

		assertEquals(0xffff0000, frame.getPixel(50, 65));
		assertEquals(0xff000000, frame.getPixel(60, 51));
		assertEquals(0x80, (frame.getPixel(15, 11) >> 16) & 0xff, 2);
		assertEquals(0xffff0000, frame.getPixel(95, 95));
		assertEquals(0xffffff00, frame.getPixel(15, 81));
		boolean text = false;
		for (int x = 60; x < 100; x++)
			for (int y = 5; y < 45; y++)
				text |= frame.getPixel(x, y) == 0xffffffff;
		assertTrue(text);
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void smallScreenHalvesTexturesAndScalesTouches() throws Exception
	{
		final ActivityController<BalanceBloxActivity> controller = Robolectric.buildActivity(BalanceBloxActivity.class).setup();
		final GameActivity game = controller.get();
		final GameDriver driver = new GameDriver(game);
		driver.frames(1);
		final Texture2D play = game.Content.LoadTexture2D("gfx/buttonPlay");
		// Width keeps the 1024-screen size while the bitmap is loaded at half.
		assertEquals(128, play.Width);
		assertEquals(64, play.bitmap.getWidth());
		// The play button's point in 1024-wide coordinates, scaled down to the 480-wide screen;
		// the game scales it back to 340.
		driver.tap(340 * 480 / 1024f, 350 * 480 / 1024f);
		assertEquals(340, game.getCurrentTouchPos().X, 0.01);
		assertEquals("GMODE_GAME", ((BalanceBloxActivity) game).GameMode.name());
		controller.pause().stop().destroy();
	}
}
