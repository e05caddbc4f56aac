/*
 * Builds boards on a started game and checks its rules: clearing and scoring, the joker and the
 * row and column cleaners, column forces, tilt and full-board endings, levels, achievements, saved
 * state and settings, and touch. Tests build columns with place, drop a block with drop, let it
 * settle with land and then read the board's fields.
 */
package com.prilanor.balanceblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.prilanor.engine.GameDriver;

import java.util.Set;

import org.junit.Test;

/** The rules that the jobs rest on, played on a started game. */
public class RulesTest extends GameHarness
{
	@Test
	public void horizontalRunOfThreeClearsAndTwoRunsOfTwoDoNot() throws Exception
	{
		start();
		play();
		place(3, EBLOCKTYPE.RED);
		place(5, EBLOCKTYPE.RED);
		drop(4, EBLOCKTYPE.RED, 2);
		place(6, EBLOCKTYPE.YELLOW);
		place(6, EBLOCKTYPE.GREEN);
		place(7, EBLOCKTYPE.GREEN);
		drop(7, EBLOCKTYPE.GREEN, 1);
		// Red at 3, 4 and 5 is a straight run of three and clears; the greens at 6 and 7 make an L
		// of one pair each way, and they stay.
		land();
		assertEquals(0, height(3) + height(4) + height(5));
		// Each cleared block scores 15 per unit of weight: the placed reds count 1 and the dropped
		// one 2, so 4 × 15 = 60.
		assertEquals((1 + 2 + 1) * 15, board.score);
		assertEquals(2, height(6));
		assertEquals(2, height(7));
	}

	@Test
	public void jokerTakesTheColourThatClearsMost() throws Exception
	{
		start();
		play();
		final EBLOCKTYPE[][] columns = {
				{ EBLOCKTYPE.YELLOW, EBLOCKTYPE.PINK, EBLOCKTYPE.RED },
				{ EBLOCKTYPE.GREEN, EBLOCKTYPE.GREEN },
				{ EBLOCKTYPE.PINK, EBLOCKTYPE.YELLOW, EBLOCKTYPE.RED },
				{ EBLOCKTYPE.YELLOW, EBLOCKTYPE.PINK, EBLOCKTYPE.RED } };
		for (int column = 0; column < columns.length; column++)
			for (EBLOCKTYPE type : columns[column])
				place(column, type);
		drop(1, EBLOCKTYPE.JOKER, 1);
		// In row 2 of column 1, the joker as red makes a row of four, while as green it makes a
		// column of three, so it turns red and the greens stay.
		land();
		// Only the three reds score, 3 × 15 = 45, so the joker adds nothing.
		assertEquals(3 * 15, board.score);
		assertEquals(2, height(0));
		assertEquals(2, height(1));
		assertEquals(EBLOCKTYPE.GREEN, board.blockColumns.elementAt(1).get(1).type);
		assertEquals(2, height(2));
		assertEquals(2, height(3));
	}

	@Test
	public void rowCleanerClearsItsRowAndColumnCleanerItsColumn() throws Exception
	{
		start();
		play();
		place(0, EBLOCKTYPE.BLUE);
		place(0, EBLOCKTYPE.GREEN);
		place(5, EBLOCKTYPE.RED);
		place(9, EBLOCKTYPE.YELLOW);
		place(9, EBLOCKTYPE.PINK);
		// The row cleaner lands in row 1 on the red and removes row 1 across the board, taking the
		// green at 0 and the pink at 9.
		drop(5, EBLOCKTYPE.ROW, 1);
		land();
		assertEquals(1, height(0));
		assertEquals(1, height(5));
		assertEquals(1, height(9));
		// The column cleaner lands on the blue and empties column 0; each cleaner plays the big
		// tap sound once, hence 2.
		drop(0, EBLOCKTYPE.COLUMN, 1);
		land();
		assertEquals(0, height(0));
		assertEquals(1, height(9));
		assertEquals(2, GameDriver.plays(board.tapBigSound));
	}

	@Test
	public void forceFollowsSideAndTiltOrFullBoardEndsGame() throws Exception
	{
		start();
		play();
		drop(0, EBLOCKTYPE.BLUE, 2);
		drop(4, EBLOCKTYPE.RED, 2);
		drop(5, EBLOCKTYPE.GREEN, 2);
		drop(9, EBLOCKTYPE.YELLOW, 2);
		land();
		// The forces fit drop's last argument times 1 + 0.2 per column out from the middle pair,
		// negative on the left: column 0 gives 2 × 2.0 = 4, and column 4 gives 2 × 1.2 = 2.4.
		assertEquals(-4, board.blockColumns.elementAt(0).get(0).force, 0.001);
		assertEquals(-2.4, board.blockColumns.elementAt(4).get(0).force, 0.001);
		assertEquals(2.4, board.blockColumns.elementAt(5).get(0).force, 0.001);
		assertEquals(4, board.blockColumns.elementAt(9).get(0).force, 0.001);
		assertFalse(board.gameOver);

		board.reset();
		// Just inside the -0.4 limit, so a weight-5 block at column 0 pushes past it, and the
		// angle stops at the limit.
		board.angle = -0.399f;
		drop(0, EBLOCKTYPE.BLUE, 5);
		land();
		assertTrue(board.gameOver);
		assertEquals(-0.4f, board.angle, 0);

		board.reset();
		// i / 7 puts seven jokers in each of columns 0 to 8 and six in column 9, leaving one free
		// cell.
		for (int i = 0; i < 69; i++)
			place(i / 7, EBLOCKTYPE.JOKER);
		final EBLOCKTYPE next = board.nextBlock.type;
		// A drop onto a full column is refused; only the drop that fills the last cell ends the
		// game.
		drop(0, EBLOCKTYPE.BLUE, 1);
		assertEquals(7, height(0));
		assertEquals(EBLOCKTYPE.BLUE, board.currentBlock.type);
		assertFalse(board.gameOver);
		drop(9, EBLOCKTYPE.BLUE, 1);
		assertEquals(next, board.currentBlock.type);
		assertTrue(board.gameOver);
	}

	@Test
	public void levelRisesOneStepPastEachThreshold() throws Exception
	{
		start();
		play();
		board.addScore(1000);
		assertEquals(1, board.level);
		board.addScore(1);
		assertEquals(2, board.level);
		// 8001 passes more than one threshold, yet the level climbs one step per addScore call and
		// catches up on the later calls that add 0.
		board.addScore(7000);
		assertEquals(3, board.level);
		board.addScore(0);
		board.addScore(0);
		board.addScore(0);
		assertEquals(5, board.level);
	}

	@Test
	public void achievementsUnlockAtThresholdsEachOnce() throws Exception
	{
		start();
		play();
		final Set<String> unlocked = game.mGamesClient.unlockedAchievements;
		board.addScore(1999);
		assertTrue(unlocked.isEmpty());
		// Reaching a threshold exactly counts: bronze at 2000, silver at 8000.
		board.addScore(1);
		assertEquals(Set.of("achievement_bronze"), unlocked);
		unlocked.clear();
		board.addScore(5999);
		assertTrue(unlocked.isEmpty());
		board.addScore(1);
		board.addScore(7000);
		board.addScore(30000);
		assertEquals(Set.of("achievement_silver", "achievement_gold", "achievement_platinum"), unlocked);
		unlocked.clear();
		place(0, EBLOCKTYPE.BLUE);
		place(0, EBLOCKTYPE.BLUE);
		drop(0, EBLOCKTYPE.BLUE, 1);
		land();
		assertTrue(unlocked.isEmpty());
		for (int i = 0; i < 5; i++)
			place(1, EBLOCKTYPE.PINK);
		// A column of six pinks clears and unlocks balancemaster, which the run of three blues did
		// not.
		drop(1, EBLOCKTYPE.PINK, 1);
		land();
		assertEquals(0, height(1));
		assertEquals(Set.of("achievement_balancemaster"), unlocked);
	}

	@Test
	public void gameStateRoundTripsAndBadFilesFallBack() throws Exception
	{
		start();
		play();
		drop(2, EBLOCKTYPE.JOKER, 1);
		drop(8, EBLOCKTYPE.RED, 4);
		land();
		board.addScore(1500);
		board.nextBlock.setType(EBLOCKTYPE.COLUMN, 1);
		final float angle = board.angle;
		// The saved state holds a lone joker, a weight-4 red with force 4 × 1.8, level 2 from a
		// score of 1500, and a column cleaner as the next block.
		board.saveGameState();
		board.reset();
		assertTrue(board.loadGameState());
		assertEquals(angle, board.angle, 0);
		assertEquals(2, board.level);
		assertEquals(1500, board.score);
		assertEquals(EBLOCKTYPE.COLUMN, board.nextBlock.type);
		final Block red = board.blockColumns.elementAt(8).get(0);
		assertEquals(EBLOCKTYPE.RED, red.type);
		assertEquals(4 * 1.8f, red.force, 0.001);
		assertTrue(red.firstCollision);
		assertEquals(EBLOCKTYPE.JOKER, board.blockColumns.elementAt(2).get(0).type);

		game.deleteFile("gamestate");
		// A failed load leaves a fresh board, not the one just loaded.
		assertFalse(board.loadGameState());
		assertEquals(0, board.score);
		assertEquals(0, height(8));
		writeFile("gamestate", "<SaveGame gamemode=\"1\" angle=\"0.1\"");
		assertFalse(board.loadGameState());
		writeFile("gamestate", "<SaveGame gamemode=\"4\"/>");
		assertFalse(board.loadGameState());

		writeFile("highscore", "<Hscore highScore=\"70");
		game.loadHighscore();
		assertEquals("0", game.highScoreString);
		assertEquals(0, game.lastScore);

		game.noSound = true;
		// Config that fails to parse leaves noSound as it was, while a parsed file that lacks it
		// sets it false.
		writeFile("ConfigData", "<ConfigData noSound=");
		game.loadConfig();
		assertTrue(game.noSound);
		writeFile("ConfigData", "<ConfigData noMusic=\"true\"/>");
		game.loadConfig();
		assertFalse(game.noSound);
		assertTrue(game.noMusic);
	}

	@Test
	public void clearingWithEveryEmitterBusyShowsNoParticles() throws Exception
	{
		start();
		play();
		// With all emitters busy, the clear still happens but starts no particles.
		for (CParticleEmitter emitter : board.particleEmitterArray)
			emitter.isThere = true;
		place(0, EBLOCKTYPE.BLUE);
		place(0, EBLOCKTYPE.BLUE);
		drop(0, EBLOCKTYPE.BLUE, 1);
		land();
		assertEquals(0, height(0));
		assertTrue(board.particleEmitter.isEmpty());
	}

	@Test
	public void touchPicksTheColumnUnderItOnATiltedBoard() throws Exception
	{
		start();
		play();
		board.angle = 0.3f;
		// The middle of column 9's strip, 265 above the pivot, turned with the board; the game
		// looks half a block right of the touch. On a flat board this point is right of every column.
		final double x = 284 * Math.cos(0.3) + 265 * Math.sin(0.3);
		final double y = 284 * Math.sin(0.3) - 265 * Math.cos(0.3);
		driver.touch(MotionEvent.ACTION_DOWN, (float) (592 + x - 26), (float) (565 + y));
		driver.frames(1);
		assertTrue(board.tapped);
		// The column is chosen on touch down, and the block drops into it on touch up.
		assertEquals(9, board.dropColumnIndex);
		driver.touch(MotionEvent.ACTION_UP, (float) (592 + x - 26), (float) (565 + y));
		driver.frames(1);
		assertEquals(1, height(9));
	}
}
