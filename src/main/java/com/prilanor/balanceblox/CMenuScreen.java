/*
 * Draws and drives the main menu from fixed button rectangles, with the Facebook and score buttons
 * placed differently for the TSTORE market. `draw` shows the background and logo, picks button
 * textures from the sound state, sign-in state and market, and prints the last and high score
 * strings beside their icons. `update` exits when the back key is released, and handles a tap when
 * a touch ends by acting on the first rectangle in its chain that contains the touch.
 * `LoadContent` must run before `draw` or `update`, since it loads every texture and builds the
 * achievements rectangle.
 */
package com.prilanor.balanceblox;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.balanceblox.BalanceBloxActivity.EMARKET;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen implements GameScreen
{
	CMenuScreen(BalanceBloxActivity mGame)
	{
		mainGame = mGame;
		spriteBatch = BalanceBloxActivity.spriteBatch;
		gameLogo = new Vector2(203.0f, 125.0f);
		buttonPlay = new Rectangle(278, 292, 128, 128);
		buttonHelp = new Rectangle(449, 292, 128, 128);
		buttonSound = new Rectangle(619, 292, 128, 128);
		buttonPrilaNor = new Rectangle(524, 591, 256, 64);
		buttonRemoveAds = new Rectangle(782, 591, 256, 64);
		iconLastScore = new Vector2(291.0f, 441.0f);
		iconHighScore = new Vector2(530.0f, 432.0f);
		// TSTORE gets smaller, shifted Facebook and score rectangles.
		if (mainGame.market == EMARKET.EMARKET_TSTORE)
		{
			buttonFacebook = new Rectangle(361, 591, 136, 51);
			sendScore = new Rectangle(547, 591, 116, 51);
		}
		else
		{
			buttonFacebook = new Rectangle(388, 591, 128, 64);
			sendScore = new Rectangle(24, 591, 256, 64);
		}
		// Score text sits right of each icon. The last score offset (60, 5) gives (351, 446), and
		// the high score offset (90, 15) gives (620, 447).
		lastScorePos = new Vector2(iconLastScore.X + 60.0f, iconLastScore.Y + 5.0f);
		highScorePos = new Vector2(iconHighScore.X + 90.0f, iconHighScore.Y + 15.0f);
	}
	Vector2 lastScorePos;
	Vector2 highScorePos;

	public void draw(Color defaultSceneColor)
	{
		spriteBatch.Begin();
		
		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);

		spriteBatch.Draw(gameLogoTexture, gameLogo, defaultSceneColor);
		spriteBatch.Draw(buttonPlayTexture, buttonPlay, defaultSceneColor);
		spriteBatch.Draw(buttonHelpTexture, buttonHelp, defaultSceneColor);

		// Games buttons appear only when a games client exists. Signed out, the score slot shows a
		// login button; signed in, it shows high scores plus an achievements button.
		if (mainGame.mGamesClient != null)
		{
			if(!mainGame.signedIn)
			{
				spriteBatch.Draw(buttonLoginTexture, sendScore, defaultSceneColor);
			}
			else
			{
				spriteBatch.Draw(buttonHighscoreTexture, sendScore, defaultSceneColor);
				spriteBatch.Draw(buttonAchievementsTexture, buttonAchievements, defaultSceneColor);
			}
			
		}
		// Three states: music and effects on, effects only, or everything off. The last case
		// covers any state with noSound set.
		if (mainGame.noSound == false && mainGame.noMusic == false)
			spriteBatch.Draw(buttonSoundOnTexture, buttonSound, defaultSceneColor);
		else if (mainGame.noSound == false && mainGame.noMusic == true)
			spriteBatch.Draw(buttonSoundFxTexture, buttonSound, defaultSceneColor);
		else
		{
			spriteBatch.Draw(buttonSoundOffTexture, buttonSound, defaultSceneColor);
		}
		// TSTORE hides both the more-games and remove-ads buttons; BLACKBERRY hides only
		// remove-ads. The tap handlers in update use the same market guards.
		if (mainGame.market != EMARKET.EMARKET_TSTORE)
		{
			spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNor, defaultSceneColor);
			if(mainGame.market != EMARKET.EMARKET_BLACKBERRY)
				spriteBatch.Draw(buttonRemoveAdsTexture, buttonRemoveAds, defaultSceneColor);
		}
		spriteBatch.Draw(buttonFacebookTexture, buttonFacebook, defaultSceneColor);
		spriteBatch.Draw(iconLastScoreTexture, iconLastScore, defaultSceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.lastScoreString, lastScorePos, defaultSceneColor);
		spriteBatch.Draw(iconHighScoreTexture, iconHighScore, defaultSceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.highScoreString, highScorePos, defaultSceneColor);
		spriteBatch.End();
	}
	
	public void update(float time)
	{
		// Back acts on release: pressed in the previous frame, not pressed now.
		if (!mainGame.currentBack && mainGame.previouseBack)
		{
			mainGame.Exit();
		}

		// Taps act on release, when no touch is present now but one was in the previous frame. The
		// tested position comes from getCurrentTouchPos.
		if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch())
		{
			Vector2 tPos = mainGame.getCurrentTouchPos();
			 // First match wins. The achievements rectangle starts at x 189, inside the non-TSTORE
			 // score button's 24 to 280 span, so once signed in, when it shows, taps in the
			 // overlap reach achievements first.
			 if (buttonPrilaNor.Intersects(tPos) && mainGame.market != EMARKET.EMARKET_TSTORE)
			{
				// Any exception from building or starting the view intent is caught and ignored,
				// so the menu keeps running; the same holds for the other link buttons.
				try
				{
					Intent viewIntent =
							new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.MoreGamesLink));
					 mainGame.startActivity(viewIntent);
				}
				catch(Exception e)
				{
					
				}
			}
			else if (buttonRemoveAds.Intersects(tPos) && mainGame.market != EMARKET.EMARKET_TSTORE && mainGame.market != EMARKET.EMARKET_BLACKBERRY)
			{
				try
				{
					Intent viewIntent =
							new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.AdFreeMarketLink));
					 mainGame.startActivity(viewIntent);
				}
				catch(Exception e)
				{
					
				}
			}
			else if (buttonHelp.Intersects(tPos))
			{
				mainGame.switchGameMode(EGMODE.GMODE_HOWTOPLAY);
			}
			else if (buttonPlay.Intersects(tPos))
			{
				// Switching mode and then resetting the game-loop screen starts a fresh round each
				// time Play is tapped.
				mainGame.switchGameMode(EGMODE.GMODE_GAME);
				mainGame.gameLoopScreen.reset();
			}
			else if (buttonSound.Intersects(tPos))
			{
				// cycle: all on -> effects only -> all off -> all on
				if (mainGame.noSound == false && mainGame.noMusic == false)
				{
					mainGame.noMusic = true;
					mainGame.stopTitleSong();
				}
				else if (mainGame.noSound == false && mainGame.noMusic == true)
				{
					// Music is already off in this state, so this step only turns effects off.
					mainGame.noMusic = true;
					mainGame.noSound = true;
				}
				else
				{
					mainGame.noMusic = false;
					mainGame.noSound = false;
					mainGame.playTitleSong();
				}
				// Every press persists the new sound settings at once.
				mainGame.saveConfig();
			}
			else if (buttonFacebook.Intersects(tPos))
			{
				try
				{
					Intent viewIntent =
							new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleStudio"));
					 mainGame.startActivity(viewIntent);
				}
				catch(Exception e)
				{
					
				}
			}
			else if (buttonAchievements.Intersects(tPos) && mainGame.mGamesClient != null && mainGame.signedIn)
			{
				mainGame.showAchievements();
			}
			else if (sendScore.Intersects(tPos) && mainGame.mGamesClient != null)
			{
				// Signed out, the score button starts sign-in; signed in, it opens the high score
				// view.
				if(!mainGame.signedIn)
				{
					mainGame.signIn();
				}
				else
				{
					mainGame.showHigscore();
				}
			}
		}
	}

	public void LoadContent(ContentManager content)
	{
		gameLogoTexture = content.LoadTexture2D("gfx/gameLogo");
		buttonPlayTexture = content.LoadTexture2D("gfx/buttonPlay");
		buttonHelpTexture = content.LoadTexture2D("gfx/buttonHelp");
		buttonRemoveAdsTexture = content.LoadTexture2D("gfx/buttonRemoveAds");
		buttonSoundOnTexture = content.LoadTexture2D("gfx/buttonSoundOn");
		buttonSoundOffTexture = content.LoadTexture2D("gfx/buttonSoundOff");
		buttonSoundFxTexture = content.LoadTexture2D("gfx/buttonSoundFx");
		buttonPrilaNorTexture = content.LoadTexture2D("gfx/buttonPrilaNor");
		buttonFacebookTexture = content.LoadTexture2D("gfx/buttonFacebook");
		iconLastScoreTexture = content.LoadTexture2D("gfx/iconLastScore");
		iconHighScoreTexture = content.LoadTexture2D("gfx/iconHighScore");
		buttonLoginTexture = content.LoadTexture2D("gfx/buttonLogin");
		buttonHighscoreTexture = content.LoadTexture2D("gfx/buttonHighscore");
		buttonAchievementsTexture = content.LoadTexture2D("gfx/buttonAwards");
		// The achievements hit area takes its size from the loaded texture, so it stays null until
		// this runs. update needs it set before any tap reaches that test.
		buttonAchievements = new Rectangle(189, 591,buttonAchievementsTexture.Width,buttonAchievementsTexture.Height);
		
	}
	
	BalanceBloxActivity mainGame;
	SpriteBatch spriteBatch;
	Rectangle buttonPlay;
	Rectangle buttonHelp;
	Rectangle buttonSound;
	Rectangle buttonRemoveAds;
	Rectangle buttonPrilaNor;
	Rectangle buttonFacebook;
	Rectangle buttonAchievements;

	Texture2D gameLogoTexture;
	Texture2D buttonPlayTexture;
	Texture2D buttonHelpTexture;
	Texture2D buttonRemoveAdsTexture;
	Texture2D buttonPrilaNorTexture;
	Texture2D buttonFacebookTexture;
	Texture2D iconLastScoreTexture;
	Texture2D iconHighScoreTexture;
	Texture2D buttonLoginTexture;
	Texture2D buttonHighscoreTexture;
	Texture2D buttonAchievementsTexture;
	
	Vector2 gameLogo;
	Vector2 iconLastScore;
	Vector2 iconHighScore;
	Texture2D buttonSoundOnTexture;
	Texture2D buttonSoundOffTexture;
	Texture2D buttonSoundFxTexture;

	Rectangle sendScore;
}
