/*
 * Shows a single background image while game data loads. LoadContent picks the image by market,
 * draw paints it at the origin tinted by the given colour, and update triggers the game's data
 * load. LoadContent must run before draw so the texture is set.
 */
package com.prilanor.balanceblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen  implements GameScreen
{

	float loadTimer=0;

	BalanceBloxActivity mainGame;
	SpriteBatch spriteBatch;
	Texture2D backGround;


	
	public  CSplashScreen(BalanceBloxActivity mGame)
	{
		mainGame=mGame;
		spriteBatch=BalanceBloxActivity.spriteBatch;

	}


	@Override
	public void draw(Color fogColor)
	{
		spriteBatch.Begin();
		spriteBatch.Draw(backGround,Vector2.Zero, fogColor);
		spriteBatch.End();


	}

	@Override
	public void update(float time)
	{

		// On this market loading waits until the summed frame time reaches 4; elsewhere it starts
		// on the first update, and in both cases the loaded flag stops repeat calls.
		if(mainGame.market==BalanceBloxActivity.EMARKET.EMARKET_TSTORE)
		{
			loadTimer+=time;

			if(loadTimer>=4 && !mainGame.allGameDataLoaded)
			{
				mainGame.loadGameData();
			}
		}
		else
		{
			if(!mainGame.allGameDataLoaded)
				mainGame.loadGameData();
		}


	}

	@Override
	public void LoadContent(ContentManager Content)
	{
		if(mainGame.market==BalanceBloxActivity.EMARKET.EMARKET_TSTORE)
		{
			backGround=Content.LoadTexture2D("gfx/rating");

		}
		else
		{
			backGround=Content.LoadTexture2D("gfx/splashScreen");
		}

	}

}
