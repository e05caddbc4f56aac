package com.prilanor.balanceblox;

import android.content.Context;

import com.prilanor.engine.GameDriver;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as the launcher does and plays it through the screen: the columns' centres, the
 * buttons' places and landed blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public abstract class GameHarness
{
	BalanceBloxActivity game;
	ActivityController<BalanceBloxActivity> controller;
	GameDriver driver;
	CGameLoopScreen board;

	@Before
	public void allowMusic()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1600, 0));
	}

	/** Ends the game's loop, which would go on drawing into the next test. */
	@After
	public void leave()
	{
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Starts the game and runs its first frame, which loads it. */
	void start() throws InterruptedException
	{
		controller = Robolectric.buildActivity(BalanceBloxActivity.class).setup();
		game = controller.get();
		driver = new GameDriver(game);
		driver.frames(1);
		board = game.gameLoopScreen;
	}

	/** Leaves the app as Android does, then starts it again. */
	void restart() throws InterruptedException
	{
		controller.pause().stop().destroy();
		start();
	}

	static void writeFile(String name, String text) throws Exception
	{
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE))
		{
			out.write(text.getBytes());
		}
	}

	void tap(float x, float y) throws InterruptedException
	{
		driver.tap(x, y);
	}

	void play() throws InterruptedException
	{
		tap(340, 350);
	}

	/** Drops a block of this type and score into a column, 0 to 9, without waiting for it to land. */
	void drop(int column, EBLOCKTYPE type, int score) throws InterruptedException
	{
		board.currentBlock.setType(type, score);
		tap(331 + 58 * column, 400);
	}

	/** Lets every falling block land. */
	void land() throws InterruptedException
	{
		driver.frames(60);
	}

	/** Puts a block that has landed, and weighs nothing, on top of a column. */
	Block place(int column, EBLOCKTYPE type)
	{
		final Block block = board.getFreeBlock();
		final int row = board.blockColumns.elementAt(column).size();
		block.isThere = true;
		block.setType(type, 1);
		block.force = 0;
		block.firstCollision = true;
		block.pos.X = 331 + 58 * column;
		block.pos.Y = (int) (558 - (row + 1) * 52) + 26;
		board.blockColumns.elementAt(column).add(block);
		return block;
	}

	/** The screen shows about this colour at a point. */
	void assertShows(int rgb, int x, int y)
	{
		final int shown = driver.pixel(x, y);
		for (int shift = 0; shift <= 16; shift += 8)
		{
			assertEquals(Integer.toHexString(shown), (rgb >> shift) & 0xff, (shown >> shift) & 0xff, 8);
		}
	}

	int height(int column)
	{
		return board.blockColumns.elementAt(column).size();
	}
}
