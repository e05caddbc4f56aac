package com.prilanor.balanceblox;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as Android does, on a 1024x768 landscape screen, lets it run with real time for
 * -Dseconds and writes what the screen shows to target/screen.png. Run with
 * mvn test -Dtest=Launcher -Dseconds=5
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class Launcher
{
	@Test
	public void run() throws Exception
	{
		// Robolectric's media player plays any data source it is told the length of.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1600, 0));
		final BalanceBloxActivity activity = Robolectric.buildActivity(BalanceBloxActivity.class).setup().get();
		final long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
		long last = System.currentTimeMillis();
		while (last < end)
		{
			Thread.sleep(10);
			final long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
		final View screen = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
