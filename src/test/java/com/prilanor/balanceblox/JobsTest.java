/*
 * Plays the game through the harness, one job a test, by taps at screen spots, the back key and
 * frame steps, then checks fields, pixel colours, sounds played and started intents. A drop taps x
 * = 331 + 58 × column at y 400, so column 0 sits at 331 and column 9 at 853. Tests that call
 * restart check what a stop saves and what the next start reads back.
 */
package com.prilanor.balanceblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilanor.engine.GameDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

/** One test a job, each reached from the start as a player reaches it. */
public class JobsTest extends GameHarness
{
	@Test
	public void startShowsSplashThenFadesToMenuWithScores() throws Exception
	{
		// Written before start so that the first load reads it.
		writeFile("highscore", "<Hscore highScore=\"900\" lastScore=\"120\"/>");
		start();
		// Colours pass within 8 per channel; after one frame the splash colour still shows,
		// although GameMode already says menu.
		assertShows(0x0d1b2a, 10, 10);
		assertTrue(game.allGameDataLoaded);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		driver.frames(25);
		assertShows(0x1e2a3a, 10, 10);
		assertEquals("120", game.lastScoreString);
		assertEquals("900", game.highScoreString);
	}

	@Test
	public void playStartsAFreshGame() throws Exception
	{
		start();
		play();
		drop(3, EBLOCKTYPE.RED, 1);
		board.addScore(30);
		// Back opens the pause dialog and (438, 436) leaves it for the menu; the new play must
		// forget the score, tilt and block.
		driver.back();
		tap(438, 436);
		play();
		assertEquals(EGMODE.GMODE_GAME, game.GameMode);
		assertEquals(0, board.score);
		assertEquals(1, board.level);
		assertEquals(0, board.angle, 0);
		assertEquals(0, height(3));
	}

	@Test
	public void touchShowsPositionerAndReleaseDropsBlock() throws Exception
	{
		start();
		play();
		board.currentBlock.setType(EBLOCKTYPE.RED, 1);
		board.nextBlock.setType(EBLOCKTYPE.GREEN, 2);
		// x = 331 + 58 × 2 = 447 aims at column 2; holding only picks the column, and the release
		// drops.
		driver.touch(android.view.MotionEvent.ACTION_DOWN, 331 + 58 * 2, 400);
		driver.frames(1);
		assertTrue(board.tapped);
		assertEquals(2, board.dropColumnIndex);
		assertEquals(0, height(2));
		driver.touch(android.view.MotionEvent.ACTION_UP, 331 + 58 * 2, 400);
		driver.frames(1);
		assertEquals(1, height(2));
		assertEquals(EBLOCKTYPE.RED, board.blockColumns.elementAt(2).get(0).type);
		assertEquals(EBLOCKTYPE.GREEN, board.currentBlock.type);
		land();
		assertTrue(board.blockColumns.elementAt(2).get(0).firstCollision);
		// Column 2 lies left of the middle, 592, between columns 4 (563) and 5 (621), so the tilt
		// is expected to be negative.
		assertTrue(board.angle < 0);
	}

	@Test
	public void threeOfAColourVanishWithParticlesSoundAndScore() throws Exception
	{
		start();
		play();
		drop(0, EBLOCKTYPE.BLUE, 1);
		drop(0, EBLOCKTYPE.BLUE, 2);
		drop(0, EBLOCKTYPE.BLUE, 3);
		land();
		assertEquals(0, height(0));
		// Block scores times 15: (1 + 2 + 3) × 15 = 90.
		assertEquals((1 + 2 + 3) * 15, board.score);
		assertEquals(3, board.particleEmitter.size());
		assertEquals(1, GameDriver.plays(board.tapSound1));
	}

	@Test
	public void tiltEndsGameAndTapReturnsToMenuWithScore() throws Exception
	{
		start();
		play();
		board.addScore(450);
		// Four score-5 blocks stack at x = 853, the far right; within 140 frames the game should
		// end with the angle stopped at 0.4.
		drop(9, EBLOCKTYPE.BLUE, 5);
		drop(9, EBLOCKTYPE.RED, 5);
		drop(9, EBLOCKTYPE.GREEN, 5);
		drop(9, EBLOCKTYPE.YELLOW, 5);
		driver.frames(140);
		assertTrue(board.gameOver);
		assertEquals(0.4f, board.angle, 0);
		assertEquals(1, board.gameOverAlpha, 0);
		assertEquals(1, GameDriver.plays(board.gameOverSnd));
		tap(500, 500);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertEquals("450", game.lastScoreString);
		assertEquals("450", game.highScoreString);
	}

	@Test
	public void pauseResumesOrReturnsToMenu() throws Exception
	{
		start();
		play();
		// (138, 657) opens the pause dialog, (715, 440) resumes and (438, 436) leaves with the
		// score so far.
		tap(138, 657);
		assertTrue(board.showPause);
		tap(715, 440);
		assertFalse(board.showPause);
		board.addScore(75);
		driver.back();
		assertTrue(board.showPause);
		tap(438, 436);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertEquals("75", game.lastScoreString);
	}

	@Test
	public void leavingMidGameSavesBoardAndNextStartResumesItPaused() throws Exception
	{
		start();
		play();
		drop(4, EBLOCKTYPE.PINK, 3);
		drop(6, EBLOCKTYPE.YELLOW, 2);
		land();
		board.addScore(15);
		// restart destroys the activity and builds a new one; the board must come back paused,
		// with its block types and scores.
		restart();
		assertEquals(EGMODE.GMODE_GAME, game.GameMode);
		assertTrue(board.showPause);
		assertEquals(15, board.score);
		assertEquals(EBLOCKTYPE.PINK, board.blockColumns.elementAt(4).get(0).type);
		assertEquals(3, board.blockColumns.elementAt(4).get(0).score);
		assertEquals(EBLOCKTYPE.YELLOW, board.blockColumns.elementAt(6).get(0).type);
		tap(438, 436);
		driver.frames(5);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
	}

	@Test
	public void helpOpensAndTapOrBackReturnsToMenu() throws Exception
	{
		start();
		tap(510, 350);
		assertEquals(EGMODE.GMODE_HOWTOPLAY, game.GameMode);
		driver.frames(25);
		assertShows(0xf5f0e1, 512, 600);
		tap(512, 384);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		driver.frames(25);
		// Once the fade back ends, goSleep has dropped the help picture.
		assertNull(game.helpScreen.howToPlayTexture);
		tap(510, 350);
		// CHelpScreen leaves when back or a touch goes from held to let go.
		driver.back();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
	}

	@Test
	public void soundButtonCyclesAndIsRememberedAtNextStart() throws Exception
	{
		start();
		assertTrue(game.mediaPlayer.isPlaying());
		// Taps at (680, 350) step music off, then all sound off, then both on; the icon at (630,
		// 300) changes colour with each step.
		tap(680, 350);
		assertTrue(game.noMusic);
		assertFalse(game.noSound);
		assertFalse(game.mediaPlayer.isPlaying());
		driver.frames(25);
		assertShows(0xf9a825, 630, 300);
		tap(680, 350);
		assertTrue(game.noSound);
		driver.frames(1);
		assertShows(0x616161, 630, 300);
		// With noSound set, CSound.play skips the pool, so no play is counted.
		board.tapSound1.play();
		assertEquals(0, GameDriver.plays(board.tapSound1));
		restart();
		assertTrue(game.noSound);
		assertTrue(game.noMusic);
		assertFalse(game.mediaPlayer.isPlaying());
		tap(680, 350);
		assertFalse(game.noSound);
		assertFalse(game.noMusic);
		assertTrue(game.mediaPlayer.isPlaying());
		driver.frames(25);
		assertShows(0x00897b, 630, 300);
	}

	@Test
	public void linkButtonsOpenTheirPages() throws Exception
	{
		start();
		tap(650, 620);
		assertEquals("market://search?q=pub:SampleStudio", shadowOf(game).getNextStartedActivity().getDataString());
		tap(900, 620);
		assertEquals(game.AdFreeMarketLink, shadowOf(game).getNextStartedActivity().getDataString());
		tap(450, 620);
		final Intent facebook = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://www.facebook.com/ExampleStudio", facebook.getDataString());
	}

	@Test
	public void playGamesSignsInShowsScreensAndGetsScoresAndAchievements() throws Exception
	{
		start();
		assertTrue(game.signedIn);
		// Cleared so that (230, 620) must sign in again, without starting an activity for a
		// result.
		game.signedIn = false;
		tap(230, 620);
		assertTrue(game.signedIn);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		play();
		// Leaving the game should report 2100 to the leaderboard and unlock bronze; (100, 620) and
		// (230, 620) then open their screens with that data.
		board.addScore(2100);
		driver.back();
		tap(438, 436);
		assertEquals(Long.valueOf(2100), game.mGamesClient.bestScores.get("leaderboard_balanceblox"));
		assertTrue(game.mGamesClient.unlockedAchievements.contains("achievement_bronze"));
		tap(100, 620);
		final Intent leaderboard = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", leaderboard.getAction());
		assertEquals(2100L, leaderboard.getLongExtra("bestScore", 0));
		tap(230, 620);
		final Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
		assertTrue(achievements.getStringArrayListExtra("unlocked").contains("achievement_bronze"));
	}

	@Test
	public void interstitialLoadsWithGameShowsOnLeavingThenWaits() throws Exception
	{
		start();
		play();
		assertTrue(game.interstitial.isLoaded());
		tap(138, 657);
		tap(438, 436);
		// Leaving shows the loaded interstitial; adTimer is expected above 119 and the next play
		// to load none.
		assertFalse(game.interstitial.isLoaded());
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertTrue(game.adTimer > 119);
		play();
		assertFalse(game.interstitial.isLoaded());
	}

	@Test
	public void firstStartWithNetworkSendsNewsRequestOnceThenSignsIn() throws Exception
	{
		// The news request goes to loopback port 80; the first start must send one GET, answered
		// with 204 No Content.
		try (ServerSocket news = new ServerSocket(80, 1, InetAddress.getLoopbackAddress()))
		{
			news.setSoTimeout(10000);
			start();
			try (Socket request = news.accept())
			{
				final String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
				assertTrue(line, line.startsWith("GET /client/news.php?platform=android&game=com.prilanor.balanceblox&language="));
				request.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes());
			}
			assertTrue(game.userSignIn);
			// After the restart, sign-in is not started again and no second news request may
			// arrive within 1000 ms; the timeout is the pass.
			restart();
			assertFalse(game.userSignIn);
			news.setSoTimeout(1000);
			try
			{
				news.accept().close();
				throw new AssertionError("the news request was sent again");
			}
			catch (SocketTimeoutException expected)
			{
			}
		}
	}

	@Test
	public void backOnMenuClosesApp() throws Exception
	{
		start();
		// Back on the menu should finish the activity, leaving menuScreen set.
		driver.back();
		assertTrue(game.isFinishing());
		assertNotNull(game.menuScreen);
	}
}
