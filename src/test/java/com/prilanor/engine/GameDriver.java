package com.prilanor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives a started game from a test: moves its clock a frame at a time and waits for the loop to
 * draw that frame, and gives it touches and the back key as the screen would.
 */
public class GameDriver
{
	final GameActivity game;
	final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	public GameDriver(GameActivity game)
	{
		this.game = game;
	}

	/** Runs count frames of 20 ms, then what they left for the UI thread. */
	public void frames(int count) throws InterruptedException
	{
		for (int i = 0; i < count; i++)
		{
			// One jump of the clock, so that the loop sees the whole frame's time at once.
			looper.idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			final long now = SystemClock.uptimeMillis();
			final long deadline = System.currentTimeMillis() + 10000;
			while (game.lastUpdateTime < now)
			{
				if (System.currentTimeMillis() > deadline || !game.gameThread.isAlive())
				{
					final AssertionError error = new AssertionError("the game loop ran no frame; it stands at:");
					error.setStackTrace(game.gameThread.getStackTrace());
					throw error;
				}
				Thread.sleep(1);
			}
			synchronized (game.frame)
			{
			}
		}
		looper.idle();
	}

	public void touch(int action, float x, float y)
	{
		final long now = SystemClock.uptimeMillis();
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A tap at a point of the 1024x768 screen, seen on the next two frames. */
	public void tap(float x, float y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void back() throws InterruptedException
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** The colour the screen shows at a point, as the activity's window draws it. */
	public int pixel(int x, int y)
	{
		final View screen = game.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y) & 0xffffff;
	}

	/** How often the sound has been played. */
	public static int plays(CSound sound)
	{
		return ((List<?>) ReflectionHelpers.getField(shadowOf(sound.soundPool), "playedSounds")).size();
	}
}
