package com.prilanor.balanceblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * How to play: the background with the how-to-play picture. A tap or the back key, on release,
 * returns to the menu. The picture is loaded only while the screen is in use.
 */
public class CHelpScreen implements GameScreen
{
	CHelpScreen(BalanceBloxActivity mGame)
	{
		mainGame = mGame;
		spriteBatch = BalanceBloxActivity.spriteBatch;
	}

	public void draw(Color defaultSceneColor)
	{
		spriteBatch.Begin();
		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);
		spriteBatch.Draw(howToPlayTexture, Vector2.Zero, defaultSceneColor);
		spriteBatch.End();
	}

	public void update(float time)
	{
		if ((!mainGame.currentBack && mainGame.previouseBack)
				|| (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch()))
		{
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
	}

	public void LoadContent(ContentManager content)
	{
	}

	/**
	 * Called when the game switches to this screen.
	 */
	public void makeReady()
	{
		howToPlayTexture = mainGame.Content.LoadTexture2D("gfx/howToPlay");
	}

	/**
	 * Called once this screen has faded out.
	 */
	public void goSleep()
	{
		howToPlayTexture = null;
	}

	BalanceBloxActivity mainGame;
	SpriteBatch spriteBatch;
	Texture2D howToPlayTexture;
}
