/*
 * Holds one falling block: its position, type, textures and score, all read through the activity's
 * game-loop screen. `update` moves it down until it reaches the slot for its stack index, then
 * asks the screen to check for removal. `setType` picks the textures and the score. `destroy`
 * clears the block and adds its score to the total.
 */
package com.prilanor.balanceblox;

import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class Block 
{
	Vector2 pos;
	float force;
	Texture2D texture;
	EBLOCKTYPE type;
	boolean isThere;
	int score;
	boolean firstCollision;
	EBLOCKTYPE jokerType;
	int column;
	int row;
	Texture2D scoreTexture;

	public Block(BalanceBloxActivity mGame)
	{
		mainGame = mGame;
		pos = new Vector2();
		force = 1.0f;
		type = EBLOCKTYPE.BLUE;
		firstCollision = false;
	}
	void update(int columnIndex, int posIndex, float time)
	{
		// Target centre Y for stack slot posIndex: the bottom limit, minus (posIndex + 1) block
		// heights, plus half a block. Example: maxBlockYPos 600, block height 64 and posIndex 0
		// give (600 - 64) + 32 = 568.
		int maxY = (int)((int)(mainGame.gameLoopScreen.maxBlockYPos - (posIndex + 1) * mainGame.gameLoopScreen.blockSize.Y) + mainGame.gameLoopScreen.blockSize.Y / 2);
		if (pos.Y < maxY)
		{
			pos.Y += 500.0f * time;
			if (pos.Y >= maxY)
			{
				// Snapping to the target drops any overshoot from a large time step, and the
				// removal check runs on the landing frame.
				pos.Y = maxY;
				firstCollision = true;
				mainGame.gameLoopScreen.checkRemove(columnIndex, posIndex);
			}
		}
		// Any block that has not landed yet clears the shared allBloxDown flag for this frame.
		if (!firstCollision)
		{
			mainGame.gameLoopScreen.allBloxDown = false;
		}
	}
	void setType(EBLOCKTYPE newType, int score)
	{
		// Clamped to 1..5 first. ROW, JOKER and COLUMN then overwrite it with 0, which the default
		// case below maps to the score1 texture.
		this.score = (int) MathHelper.Clamp(score, 1.0f, 5.0f);
		switch (newType)
		{
			case BLUE:
				texture = mainGame.gameLoopScreen.blockBlueTexture;
				break;
			case PINK:
				texture = mainGame.gameLoopScreen.blockPinkTexture;
				break;
			case GREEN:
				texture = mainGame.gameLoopScreen.blockGreenTexture;
				break;
			case YELLOW:
				texture = mainGame.gameLoopScreen.blockYellowTexture;
				break;
			case RED:
				texture = mainGame.gameLoopScreen.blockRedTexture;
				break;

			case ROW:
				texture = mainGame.gameLoopScreen.blockRowTexture;
				this.score = 0;
				break;
			case JOKER:
				texture = mainGame.gameLoopScreen.blockJokerTexture;
				this.score = 0;
				break;
			case COLUMN:
				texture = mainGame.gameLoopScreen.blockColTexture;
				this.score = 0;
				break;
		}
		type = newType;

		switch (this.score)
		{
		case 1:
			scoreTexture = mainGame.gameLoopScreen.score1;
			break;
		case 2:
			scoreTexture = mainGame.gameLoopScreen.score2;
			break;
		case 3:
			scoreTexture = mainGame.gameLoopScreen.score3;
			break;
		case 4:
			scoreTexture = mainGame.gameLoopScreen.score4;
			break;
		case 5:
			scoreTexture = mainGame.gameLoopScreen.score5;
			break;
		default:
			scoreTexture = mainGame.gameLoopScreen.score1;
			break;
		}
		
		// Force equals the final score, so the special block types get force 0.
		force = this.score;

	}
	void destroy()
	{
		isThere = false;
		force = 1.0f;
		// Adds score × level × 15; for example, score 3 at level 2 adds 90, while special blocks
		// add nothing.
		mainGame.gameLoopScreen.addScore(score * mainGame.gameLoopScreen.level * 15);
		firstCollision = false;
	}
	BalanceBloxActivity mainGame;
}
