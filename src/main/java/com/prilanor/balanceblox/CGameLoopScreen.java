/*
 * Runs the in-game screen of a block-stacking balance game: blocks dropped into ten columns of a
 * tilting board are cleared in matching runs, and the summed force of landed blocks tilts the
 * board until it passes ±0.4 and the game ends. Each frame, update reads touch and back-button
 * state, places the current block on touch release, updates every block and then clears whatever
 * checkRemove collected in removeBlock. draw renders the same state in two batches. LoadContent
 * must run before reset, update, draw or loadGameState, since it builds the block and emitter
 * pools and the current and next blocks. saveGameState and loadGameState keep the board as XML in
 * the private file "gamestate".
 */
package com.prilanor.balanceblox;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CSound;
import com.prilanor.engine.CVertices2D;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoopScreen implements GameScreen {

	/**
	 * X pixel position of the column picked by the latest touch; set while a finger is down and
	 * used when it is lifted to place the new block.
	 */
	int dropXPos;
	CSound gameOverSnd;
	CSound tapBigSound;
	CSound tapSound1;
	Rectangle buttonResume;
	Texture2D buttonResumeTexture;
	Rectangle buttonPause;
	Texture2D buttonPauseTexture;
	Rectangle buttonMainMenu;
	Texture2D buttonMainMenuTexture;
	Texture2D iconGameScoreTexture;
	Vector2 iconGameScore;
	float fadePauseScreenAlpha;
	boolean showPause;
	BalanceBloxActivity mainGame;
	SpriteBatch spriteBatch;
	Vector2 boardOrigin;
	Texture2D boardTexture;
	Texture2D triangleTexture;
	Vector2 triangleOrigin;
	Vector2 anglePos;
	/**
	 * Set in LoadContent from anglePos; minBlockXPos is the left edge of column 0's hit quad and
	 * the base of every drop X position.
	 */
	int maxBlockYPos, minBlockXPos;
	/**
	 * rowCount caps each column's height, and columnCount fixes the number of columns; their
	 * product (70) sizes both object pools.
	 */
	int rowCount = 7;
	int columnCount = 10;
	int blockMargin = 6;
	/**
	 * Board tilt, passed as the rotation of the board, every stacked block and the positioner;
	 * update clamps it to ±0.4 and ends the game there.
	 */
	float angle;
	float gameOverAlpha;
	Texture2D gameOverTexture;
	Vector2 gameOverPos;
	boolean gameOver;
	String scoreString;
	public int score;
	int level;
	int blocksCount;
	/**
	 * Emitters currently drawn and updated; finished ones are queued in removeEmitterList and
	 * taken out after the update loop, so that particleEmitter is never changed while it is being
	 * iterated.
	 */
	Vector<CParticleEmitter> particleEmitter;
	Vector<CParticleEmitter> removeEmitterList;
	CParticleEmitter[] particleEmitterArray;
	Texture2D particleRed, particleYellow, particleGreen, particleBlue, particlePink;
	/**
	 * True while a touch lies over a column; the block is placed on the first frame with no touch
	 * while this is still set.
	 */
	boolean tapped;
	Vector2 positionerPos;
	int dropColumnIndex;
	/**
	 * One vector per column, in column order from left to right. A block's row is its index in the
	 * vector, so removing a block shifts the rows of those after it.
	 */
	Vector<Vector<Block>> blockColumns;
	Texture2D positionerTexture;
	Vector2 positionerOrigin;
	Texture2D blockJokerTexture, blockRowTexture, blockColTexture;
	Texture2D blockRedTexture, blockBlueTexture, blockGreenTexture, blockPinkTexture, blockYellowTexture;
	Vector2 blockOrigin;
	Vector2 redOrigin;
	Texture2D redLeftTexture;
	Texture2D redRightTexture;
	Vector2 redLeftPos;
	Vector2 redRightPos;
	/**
	 * Unrotated hit quads, one per column, reaching from y 0 to 768; update rotates them by angle
	 * about anglePos before testing the touch point.
	 */
	CVertices2D[] columnVertices;
	int bloxCount;
	/**
	 * Sum of the forces of all blocks with firstCollision set, recomputed every unpaused frame; it
	 * drives the change of angle.
	 */
	float force = 0;
	public boolean allBloxDown = true;
	/**
	 * Pool of rowCount * columnCount blocks; isThere marks an entry in use, and getFreeBlock hands
	 * out the first unused one.
	 */
	Block[] blockArray;
	Vector2 scorePos;
	Texture2D score1, score2, score3, score4, score5;

	/**
	 * Sets up everything that needs no loaded content. The removal lists are created here because
	 * reset, called from LoadContent, clears them.
	 */
	CGameLoopScreen(BalanceBloxActivity game) {
		level = 1;
		gameOverAlpha = 0;
		gameOver = false;
		tapped = false;
		mainGame = game;
		angle = 0;
		spriteBatch = BalanceBloxActivity.spriteBatch;
		showPause = false;
		score = 0;
		particleVelocityA = new Vector2(100, 100);
		particleVelocityB = new Vector2(-100, -100);
		particleEmitter = new Vector<CParticleEmitter>();
		removeEmitterList = new Vector<CParticleEmitter>();
		removeHBlock = new Vector<Block>();
		removeVBlock = new Vector<Block>();
		removeBlock = new Vector<Block>();
		blockSize = new Vector2(52, 52);
		blockColumns = new Vector<Vector<Block>>();
		for (int i = 0; i < columnCount; i++) {
			blockColumns.add(new Vector<Block>());
		}
		tmpVec = new Vector2();
		tmpVec2 = new Vector2();
		tmpVec3 = new Vector2();
		tempColor = new Color(Color.White);
		tmpVert = new CVertices2D(4);
	}

	Vector<Block> removeVBlock;

	/**
	 * Depth-first flood fill along one column. Each matching neighbour not already in the list is
	 * added, and the search continues from it; the contains check stops revisits and ends the
	 * recursion. The start block is added only when a neighbour leads back to it. Example: three
	 * same-coloured blocks stacked in a column give 3 entries, while a lone block gives 0.
	 */
	void removeVBlocks(int row, int col, Vector<Block> bRemoveList) {
		Vector<Block> b = getAdjacentVBlocksFromSameType(row, col);
		// recursive scan for more blocks
		int s = b.size();
		if (s > 0) {
			for (int i = s - 1; i >= 0; i--) {
				Block v = b.elementAt(i);
				if (!bRemoveList.contains(v)) {
					bRemoveList.add(v);
					removeVBlocks(v.row, v.column, bRemoveList);
				}
			}
		}
	}

	/**
	 * Looks only at the blocks directly above and below in the same column (row+1 and row-1), and
	 * only when both blocks have collided. It writes the neighbour's row and column so that the
	 * recursion can start from it. A non-joker current block also stamps its type into the
	 * neighbour's jokerType, so a joker reached from a red block then matches only red.
	 */
	Vector<Block> getAdjacentVBlocksFromSameType(int row, int col) {
		Vector<Block> tempList = new Vector<Block>();
		Vector<Block> collisionColumnList = blockColumns.elementAt(col);
		Block currentSingleBlock = collisionColumnList.elementAt(row);
		if (!currentSingleBlock.firstCollision)
			return tempList;
		// check only blocks which has had a collision
		// first check if we are not at the top of the column
		if (row < collisionColumnList.size() - 1) {
			Block b = collisionColumnList.elementAt(row + 1);
			b.column = col;
			b.row = row + 1;
			if (currentSingleBlock.type == EBLOCKTYPE.JOKER) {
				if (b.type == currentSingleBlock.jokerType && b.firstCollision) {
					tempList.add(b);
				}
			} else {
				if ((b.type == currentSingleBlock.type || b.type == EBLOCKTYPE.JOKER) && b.firstCollision) {
					b.jokerType = currentSingleBlock.type;
					tempList.add(b);
				}
			}
		}
		// check only for row>0 , because it has no sub row
		if (row > 0) {
			Block bn = collisionColumnList.elementAt(row - 1);
			bn.column = col;
			bn.row = row - 1;
			if (currentSingleBlock.type == EBLOCKTYPE.JOKER) {
				if (bn.type == currentSingleBlock.jokerType && bn.firstCollision) {
					tempList.add(bn);
				}
			} else {
				if ((bn.type == currentSingleBlock.type || bn.type == EBLOCKTYPE.JOKER) && bn.firstCollision) {
					bn.jokerType = currentSingleBlock.type;
					tempList.add(bn);
				}
			}
		}
		return tempList;

	}

	/**
	 * Adds every collided block in column col; row is not used. The contains check keeps the
	 * triggering block, which is already in the list, from being added twice.
	 */
	void removeBlocksColumn(int row, int col, Vector<Block> bRemoveList) {
		Vector<Block> tmpBloxList = blockColumns.elementAt(col);
		for (final Block element : tmpBloxList) {
			if (element.firstCollision && !bRemoveList.contains(element)) {
				bRemoveList.add(element);
			}
		}
	}

	/**
	 * Adds the collided block at index row from every column tall enough to have one; col is not
	 * used.
	 */
	void removeBlocksRow(int row, int col, Vector<Block> bRemoveList) {
		for (Vector<Block> element : blockColumns) {
			if (element.size() > row) {
				Block r = element.elementAt(row);
				if (r.firstCollision && !bRemoveList.contains(r)) {
					bRemoveList.add(r);
				}
			}
		}
	}

	Vector<Block> removeHBlock;

	/**
	 * Horizontal counterpart of removeVBlocks: the same recursive flood fill, following
	 * getAdjacentHBlocksFromSameType instead.
	 */
	void removeHBlocks(int row, int col, Vector<Block> bRemoveList) {
		Vector<Block> b = getAdjacentHBlocksFromSameType(row, col);
		// recursive scan for more blocks
		int s = b.size();
		if (s > 0) {
			for (int i = s - 1; i >= 0; i--) {
				Block v = b.elementAt(i);
				if (!bRemoveList.contains(v)) {
					bRemoveList.add(v);
					removeHBlocks(v.row, v.column, bRemoveList);
				}
			}
		}
	}

	/**
	 * Compares the block at the same index in the columns to the left and right. Since row is the
	 * position inside each column's vector, blocks at the same index may sit at different heights
	 * if columns differ. Joker and firstCollision rules match the vertical search.
	 */
	Vector<Block> getAdjacentHBlocksFromSameType(int row, int col) {
		Vector<Block> tempList = new Vector<Block>();
		Vector<Block> bloxColumn = blockColumns.elementAt(col);
		Block currentSingleBlock = bloxColumn.elementAt(row);
		if (!currentSingleBlock.firstCollision)
			return tempList; // check only blocks which has had a collision first
		// check if we are not at the first or last column
		if (col > 0 && blockColumns.elementAt(col - 1).size() > row) {
			Block b = blockColumns.elementAt(col - 1).elementAt(row);
			b.column = col - 1;
			b.row = row;
			if (currentSingleBlock.type == EBLOCKTYPE.JOKER) {
				if (b.type == currentSingleBlock.jokerType && b.firstCollision) {
					tempList.add(b);
				}
			} else {
				if ((b.type == currentSingleBlock.type || b.type == EBLOCKTYPE.JOKER) && b.firstCollision) {
					b.jokerType = currentSingleBlock.type;
					tempList.add(b);
				}
			}
		}
		// The size check skips neighbour columns that are too short to have a block at this index.
		if (col < blockColumns.size() - 1 && blockColumns.elementAt(col + 1).size() > row) {
			Block bn = blockColumns.elementAt(col + 1).elementAt(row);
			bn.column = col + 1;
			bn.row = row;
			if (currentSingleBlock.type == EBLOCKTYPE.JOKER) {
				if (bn.type == currentSingleBlock.jokerType && bn.firstCollision) {
					tempList.add(bn);
				}
			} else {
				if ((bn.type == currentSingleBlock.type || bn.type == EBLOCKTYPE.JOKER) && bn.firstCollision) {
					bn.jokerType = currentSingleBlock.type;
					tempList.add(bn);
				}
			}
		}
		return tempList;
	}

	/**
	 * Linear scan of the pool; returns null when all blocksCount entries are in use.
	 */
	Block getFreeBlock() {
		Block fb = null;
		for (int i = 0; i < blocksCount; i++) {
			if (blockArray[i].isThere == false) {
				fb = blockArray[i];
				break;
			}
		}
		return fb;
	}

	/**
	 * Same scan over the emitter pool, which also has blocksCount entries; null means no free
	 * emitter, and the caller then shows no particles.
	 */
	CParticleEmitter getFreeParticleEmitter() {
		CParticleEmitter freeEmitter = null;
		for (int i = 0; i < blocksCount; i++) {
			if (particleEmitterArray[i].isThere == false) {
				freeEmitter = particleEmitterArray[i];
				break;
			}
		}
		return freeEmitter;
	}

	/**
	 * Raises level by at most one per call, at thresholds of 1000, 2000, 4000 and 8000. Example:
	 * at level 1 with 950 points, adding 100 gives 1050, which is more than 1000, so level becomes
	 * 2. From level 5 on, the level no longer changes. The new total is then reported to mainGame
	 * for achievements.
	 */
	void addScore(int sc) {
		score += sc;
		scoreString = Integer.toString(score);
		switch (level) {
		case 1:
			if (score > 1000) {
				level++;
			}
			break;
		case 2:
			if (score > 2000) {
				level++;
			}
			break;
		case 3:
			if (score > 4000) {
				level++;
			}
			break;
		case 4:
			if (score > 8000) {
				level++;
			}
			break;
		}
		mainGame.setAchievmentByScore(score);
	}

	void resetScore() {
		score = 0;
		scoreString = "0";
	}

	/**
	 * A first draw of 5 from randomNext(6) leads to a second draw: below 3 on randomNext(10) gives
	 * a special block, chosen by a third draw; otherwise it draws again among the five colours.
	 * Any value outside 0–4 reaching the colour switch falls back to BLUE.
	 */
	EBLOCKTYPE getRandomBlockType() {
		int randobl = mainGame.randomNext(6);
		if (randobl == 5) {
			if (mainGame.randomNext(10) < 3) {
				switch (mainGame.randomNext(3)) {
				case 0:
					return EBLOCKTYPE.COLUMN;
				case 1:
					return EBLOCKTYPE.JOKER;
				case 2:
				default:
					return EBLOCKTYPE.ROW;
				}
			} else {
				// make normal block instead of special block
				randobl = mainGame.randomNext(5);
			}
		}
		switch (randobl) {
		case 0:
			return EBLOCKTYPE.BLUE;
		case 1:
			return EBLOCKTYPE.RED;
		case 2:
			return EBLOCKTYPE.YELLOW;
		case 3:
			return EBLOCKTYPE.GREEN;
		case 4:
			return EBLOCKTYPE.PINK;
	}
	return EBLOCKTYPE.BLUE;
	}

	/**
	 * Needs currentBlock and nextBlock from LoadContent. Both get a new random type with score 1,
	 * and the board, score, level and tilt go back to their start values.
	 */
	public void reset() {
		gameOverAlpha = 0;
		fadePauseScreenAlpha = 0;
		showPause = false;
		currentBlock.setType(getRandomBlockType(), 1);
		nextBlock.setType(getRandomBlockType(), 1);
		force = 0;
		removeHBlock.clear();
		removeVBlock.clear();
		removeBlock.clear();
		clearBlocks();
		resetScore();
		angle = 0;
		level = 1;
		gameOver = false;
	}

	/**
	 * Calls destroy on every placed block before emptying the columns; the blocks themselves
	 * remain in blockArray.
	 */
	void clearBlocks() {
		for (Vector<Block> element : blockColumns) {
			for (Block block : element) {
				block.destroy();
			}
			// Now reset our columns
			element.clear();
		}
	}

	/**
	 * Reverse of the ordinal() values that saveGameState writes. A saved game is restored
	 * correctly only while this table matches the declaration order of EBLOCKTYPE's constants.
	 * Unknown ordinals become BLUE.
	 */
	EBLOCKTYPE getBlockTypeFromOrdinal(int ordinal) {
		EBLOCKTYPE tmpType = EBLOCKTYPE.BLUE;
		switch (ordinal) {
		case 0:
			tmpType = EBLOCKTYPE.BLUE;
			break;
		case 1:
			tmpType = EBLOCKTYPE.PINK;
			break;
		case 2:
			tmpType = EBLOCKTYPE.GREEN;
			break;
		case 3:
			tmpType = EBLOCKTYPE.YELLOW;
			break;
		case 4:
			tmpType = EBLOCKTYPE.RED;
			break;
		case 5:
			tmpType = EBLOCKTYPE.ROW;
			break;
		case 6:
			tmpType = EBLOCKTYPE.JOKER;
			break;
		case 7:
			tmpType = EBLOCKTYPE.COLUMN;
			break;
		}
		return tmpType;
	}

	/**
	 * Returns true only when the file holds a game-mode save and it was read without an exception.
	 * State is reset first, so a missing or broken file leaves an empty board, and blocks added
	 * before a parse failure stay in place.
	 */
	boolean loadGameState() {
		boolean ret = false;
		reset();
		clearBlocks();
		// reset all our ingame assets!
		int i;
		// Marks every pooled block and emitter free, so that getFreeBlock can hand them out again
		// while the saved rows are rebuilt.
		for (i = 0; i < blocksCount; i++) {
			blockArray[i].isThere = false;
		}
		for (i = 0; i < blocksCount; i++) {
			particleEmitterArray[i].isThere = false;
		}
		FileInputStream inStream = null;
		try {
			inStream = mainGame.openFileInput("gamestate");
			// Create a new file input stream
			final FileInputStream fileStream = new FileInputStream(inStream.getFD());
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fileStream);
			final Element root = dom.getDocumentElement();
			// The value 1 is compared with the GameMode ordinal that saveGameState writes; only in
			// game mode does the save carry the board attributes read below.
			if (MiscHelper.parseIntegerOfElementAttribute(root, "gamemode") == 1) {
				// Retrieve and set the data according to the attributes
				angle = MiscHelper.parseFloatOfElementAttribute(root, "angle");
				force = MiscHelper.parseFloatOfElementAttribute(root, "force");
				level = MiscHelper.parseIntegerOfElementAttribute(root, "level");
				score = MiscHelper.parseIntegerOfElementAttribute(root, "score");
				scoreString = Integer.toString(score);
				int blkscore = MiscHelper.parseIntegerOfElementAttribute(root, "currentBlockScore");
				int blktype = MiscHelper.parseIntegerOfElementAttribute(root, "currentBlockType");
				currentBlock.setType(getBlockTypeFromOrdinal(blktype), blkscore);
				blkscore = MiscHelper.parseIntegerOfElementAttribute(root, "nextBlockScore");
				blktype = MiscHelper.parseIntegerOfElementAttribute(root, "nextBlockType");
				nextBlock.setType(getBlockTypeFromOrdinal(blktype), blkscore);
				final NodeList xmlcolumn = root.getElementsByTagName("column");
				// The i-th column element fills blockColumns i, and rows are appended in file
				// order, so the saved index order becomes the row order again. Every child node is
				// read as a row, which holds because the serializer writes no text between the
				// tags.
				for (i = 0; i < xmlcolumn.getLength(); i++) {
					final Node item = xmlcolumn.item(i);
					final NodeList xmlrows = item.getChildNodes();
					for (int j = 0; j < xmlrows.getLength(); j++) {
						final Node rowitem = xmlrows.item(j);
						final NamedNodeMap attribs = rowitem.getAttributes();
						final Block newblock = getFreeBlock();
						newblock.pos.X = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "xpos");
						newblock.pos.Y = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "ypos");
						newblock.isThere = true;
						newblock.firstCollision = MiscHelper.parseBooleanOfNamedNodeMapItem(attribs, "firstCollision");
						newblock.setType(getBlockTypeFromOrdinal(MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, "type")), MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, "score"));
						newblock.force = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "bforce");
						blockColumns.elementAt(i).add(newblock);
					}
				}
				ret = true;
			}
			fileStream.close();
			inStream.close();
		} catch (Exception e1) {
			// just do nothing
		} finally {
			// A file that fails to parse skips the closes above; fileStream shares this descriptor.
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e2) {
			}
		}
		return ret;
	}

	/**
	 * Builds the whole document in a StringWriter first, so the file is opened and overwritten
	 * only after serialization has succeeded.
	 */
	void saveGameState() {
		// Create a new XmlSerializer and set our output to the file
		XmlSerializer serializer = Xml.newSerializer();
		final StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Write appropriate title tags
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SaveGame");
			// Write our data as attributes
			serializer.attribute("", "gamemode", Integer.toString(mainGame.GameMode.ordinal()));
			// The board is written only in game mode, and loadGameState reads it back only in that
			// case.
			if (mainGame.GameMode == EGMODE.GMODE_GAME) {
				serializer.attribute("", "angle", Float.toString(angle));
				serializer.attribute("", "level", Integer.toString(level));
				serializer.attribute("", "force", Float.toString(force));
				serializer.attribute("", "score", Integer.toString(score));
				serializer.attribute("", "currentBlockType", Integer.toString(currentBlock.type.ordinal()));
				serializer.attribute("", "nextBlockType", Integer.toString(nextBlock.type.ordinal()));
				serializer.attribute("", "currentBlockScore", Integer.toString(currentBlock.score));
				serializer.attribute("", "nextBlockScore", Integer.toString(nextBlock.score));
				// Columns are written in index order and rows in vector order, matching the order
				// in which loadGameState rebuilds them.
				for (int i = 0; i < blockColumns.size(); i++) {
					serializer.startTag("", "column");
					final Vector<Block> column = blockColumns.elementAt(i);
					for (int j = 0; j < column.size(); j++) {
						final Block blk = column.elementAt(j);
						serializer.startTag("", "row");
						serializer.attribute("", "xpos", Float.toString(blk.pos.X));
						serializer.attribute("", "ypos", Float.toString(blk.pos.Y));
						serializer.attribute("", "score", Integer.toString(blk.score));
						serializer.attribute("", "bforce", Float.toString(blk.force));
						serializer.attribute("", "type", Integer.toString(blk.type.ordinal()));
						serializer.attribute("", "firstCollision", Boolean.toString(blk.firstCollision));
						serializer.endTag("", "row");
					}
					serializer.endTag("", "column");
				}
			}
			serializer.endTag("", "SaveGame");
			serializer.endDocument();
			// Write the XML file out to the correct location
			FileOutputStream fos = mainGame.openFileOutput("gamestate", Context.MODE_PRIVATE);
			fos.write(writer.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			// If we couldn't save the game, the game state is simply not stored
		}
	}

	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Begin();
		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);
		spriteBatch.DrawString(mainGame.stdFont, scoreString, scorePos, defaultSceneColor);
		spriteBatch.Draw(triangleTexture, anglePos, null, defaultSceneColor, 0, triangleOrigin, 1, SpriteEffects.None, 0);
		spriteBatch.Draw(boardTexture, anglePos, null, defaultSceneColor, angle, boardOrigin, 1, SpriteEffects.None, 0);
		// The red warning overlay fades in past a tilt of 0.1: alpha = (angle − 0.1) × 3.333, so
		// an angle of 0.25 gives 0.5 and the 0.4 limit gives about 1.0.
		if (angle > 0.1) {
			// Moves the rotation pivot to anglePos. tmpVec2 becomes anglePos − pos + origin, and
			// tmpVec works out to anglePos itself. Example: pos (400,500), anglePos (592,565),
			// origin (26,26) give origin (218,91) drawn at (592,565), so the sprite turns with the
			// board around its pivot.
			Vector2.Sub(anglePos, redRightPos, tmpVec2);
			Vector2.Add(tmpVec2, redOrigin, tmpVec2);
			Vector2.Add(redRightPos, tmpVec2, tmpVec);
			Vector2.Sub(tmpVec, redOrigin, tmpVec);
			final float alpha = (angle - 0.1f) * 3.333f;
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor, alpha);
			spriteBatch.Draw(redRightTexture, tmpVec, null, tempColor, angle, tmpVec2, 1, SpriteEffects.None, 0);
		} else {
			if (angle < -0.1) {
				Vector2.Sub(anglePos, redLeftPos, tmpVec2);
				Vector2.Add(tmpVec2, redOrigin, tmpVec2);
				Vector2.Add(redLeftPos, tmpVec2, tmpVec);
				Vector2.Sub(tmpVec, redOrigin, tmpVec);
				final float alpha = (-angle - 0.1f) * 3.333f;
				MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor, alpha);
				spriteBatch.Draw(redLeftTexture, tmpVec, null, tempColor, angle, tmpVec2, 1, SpriteEffects.None, 0);
			}
		}
		// now draw blocks in blockcolumn order
		for (final Vector<Block> element : blockColumns) {
			for (final Block blk : element) {
				if (blk.isThere) {
					Vector2.Sub(anglePos, blk.pos, tmpVec2);
					Vector2.Add(tmpVec2, blockOrigin, tmpVec2);
					Vector2.Add(blk.pos, tmpVec2, tmpVec);
					Vector2.Sub(tmpVec, blockOrigin, tmpVec);
					spriteBatch.Draw(blk.texture, tmpVec, null, defaultSceneColor, angle, tmpVec2, 1, SpriteEffects.None, 0);
					if (blk.score > 0) {
						spriteBatch.Draw(blk.scoreTexture, tmpVec, null, defaultSceneColor, angle, tmpVec2, 1, SpriteEffects.None, 0);
					}
				}
			}
		}
		// The next and current blocks are drawn upright at fixed positions, outside the board's
		// rotation.
		spriteBatch.Draw(nextBlock.texture, nextBlock.pos, defaultSceneColor);
		spriteBatch.Draw(currentBlock.texture, currentBlock.pos, defaultSceneColor);
		if (currentBlock.score > 0) {
			spriteBatch.Draw(currentBlock.scoreTexture, currentBlock.pos, defaultSceneColor);
		}
		// draw user interface
		spriteBatch.Draw(buttonPauseTexture, buttonPause, defaultSceneColor);
		spriteBatch.Draw(iconGameScoreTexture, iconGameScore, defaultSceneColor);
		// While paused, the background is drawn again at 0.8 alpha over the scene to dim it
		// beneath the two buttons.
		if (showPause) {
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor, 0.8f);
			spriteBatch.Draw(mainGame.backGround, Vector2.Zero, tempColor);
			spriteBatch.Draw(buttonMainMenuTexture, buttonMainMenu, defaultSceneColor);
			spriteBatch.Draw(buttonResumeTexture, buttonResume, defaultSceneColor);
		}
		if (gameOver) {
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor, gameOverAlpha);
			spriteBatch.Draw(gameOverTexture, gameOverPos, tempColor);
		}
		spriteBatch.End();
		spriteBatch.Begin(SpriteSortMode.Immediate, BlendState.Additive);
		// draw transparent stuff
		if (tapped) {
			Vector2.Sub(anglePos, positionerPos, tmpVec2);
			Vector2.Add(tmpVec2, positionerOrigin, tmpVec2);
			Vector2.Add(positionerPos, tmpVec2, tmpVec);
			Vector2.Sub(tmpVec, positionerOrigin, tmpVec);
			spriteBatch.Draw(positionerTexture, tmpVec, null, defaultSceneColor, angle, tmpVec2, 1, SpriteEffects.None, 0);
		}
		// draw particles
		for (final CParticleEmitter pe : particleEmitter) {
			pe.draw(defaultSceneColor);
		}
		spriteBatch.End();
	}

	Vector<Block> removeBlock;

	@Override
	public void update(float time) {
		allBloxDown = true;
		if (gameOver == true) {
			if (gameOverAlpha < 1) {
				// Fades in at 4 per second, so about a quarter second. The sound plays once, on
				// the frame alpha is clamped to 1.
				gameOverAlpha += 4 * time;
				if (gameOverAlpha >= 1) {
					gameOverAlpha = 1;
					gameOverSnd.play();
				}
			} else {
				// A release is detected as no touch now but a touch in the previous frame.
				if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true) {
					mainGame.saveHighscore();
					mainGame.switchGameMode(EGMODE.GMODE_MENU);
				}
			}
		} else {
			if (showPause == false) {
				if (mainGame.currentBack == false && mainGame.previouseBack == true) {
					showPause = true;
				}
				for (CParticleEmitter emitter : particleEmitter) {
					emitter.update(time);
					if (emitter.isThere == false) {
						removeEmitterList.add(emitter);
					}
				}
				if (removeEmitterList.size() > 0) {
					for (CParticleEmitter pe : removeEmitterList) {
						particleEmitter.remove(pe);
					}
					removeEmitterList.clear();
				}
				if (mainGame.currentToucheState.AnyTouch() == true) {
					tPos = mainGame.getCurrentTouchPos();
					// now search the board column under the touch position
					tmpVec3.X = tPos.X + blockSize.X / 2;
					tmpVec3.Y = tPos.Y;
					dropColumnIndex = -1;
					for (int i = 0; i < columnCount; i++) {
						columnVertices[i].getRotatedVertices(angle, anglePos, tmpVert);
						if (tmpVert.Intersects(tmpVec3)) {
							dropColumnIndex = i;
							break;
						}
					}
					if (dropColumnIndex != -1) {
						// calc xpos of blox
						dropXPos = (int) (dropColumnIndex * blockSize.X) + minBlockXPos + ((dropColumnIndex + 1) * blockMargin);
						positionerPos.X = dropXPos;
						tapped = true;
					} else {
						tapped = false;
					}
				}
				if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true) {
					// Tests the position stored on the last touching frame, because no touch is
					// available on the release frame.
					if (buttonPause.Intersects(tPos)) {
						showPause = true;
						tapped = false;
						return;
					}
				}
				if (tapped == true && mainGame.currentToucheState.AnyTouch() == false) {
					// A full column (rowCount blocks) takes no block; the tap is dropped and the
					// current block is kept.
					if (blockColumns.elementAt(dropColumnIndex).size() < rowCount) {
						final Block newb = getFreeBlock();
						newb.isThere = true;
						newb.pos.X = dropXPos;
						newb.pos.Y = 0;
						newb.setType(currentBlock.type, currentBlock.score);
						blockColumns.elementAt(dropColumnIndex).add(newb);
						{
							// columns right of the middle keep the block force, left ones invert it
							float addForce = dropColumnIndex + 1;
							if (addForce > 5) {
								addForce = ((addForce - 5) / 5) + 1;
								newb.force *= addForce;
							} else {
								addForce = ((6 - addForce) / 5) + 1;
								newb.force *= -addForce;
							}
						}
						// The current block takes the next block's type and score; the new next
						// block gets a score from a range whose upper bound grows with level.
						currentBlock.setType(nextBlock.type, nextBlock.score);
						nextBlock.setType(getRandomBlockType(), mainGame.randomNext(1, level + 1));
					}
					tapped = false;
				}
				// Updates each placed block with its column and row. After each update, a
				// qualifying removal set (more than 2 entries, or a special first block) stops the
				// scan of that column only. A non-qualifying set is discarded, so later columns
				// can start a new one.
				for (int i = 0; i < columnCount; i++) {
					final Vector<Block> b = blockColumns.elementAt(i);
					final int rsize = b.size();
					for (int j = 0; j < rsize; j++) {
						final Block blk = b.elementAt(j);
						if (blk.isThere) {
							blk.update(i, j, time);
							if (removeBlock.size() > 0) {
								if (removeBlock.size() > 2 || removeBlock.firstElement().type == EBLOCKTYPE.JOKER || removeBlock.firstElement().type == EBLOCKTYPE.COLUMN || removeBlock.firstElement().type == EBLOCKTYPE.ROW) {
									break;
								} else {
									removeBlock.clear();
								}
							}
						}
					}
				}
				if (removeBlock.size() > 0) {
					// Same qualifying test as in the scan loop. A joker that found a match already
					// carries its chosen colour, so it reaches this point as a normal colour
					// block.
					if (removeBlock.size() > 2 || removeBlock.firstElement().type == EBLOCKTYPE.JOKER || removeBlock.firstElement().type == EBLOCKTYPE.COLUMN || removeBlock.firstElement().type == EBLOCKTYPE.ROW) {
						if (removeBlock.firstElement().type == EBLOCKTYPE.JOKER || removeBlock.firstElement().type == EBLOCKTYPE.COLUMN || removeBlock.firstElement().type == EBLOCKTYPE.ROW) {
							tapBigSound.play();
						} else {
							if (removeBlock.size() >= 6) {
								mainGame.setBalanceMasterAchievment();
							}
							tapSound1.play();
						}
						// A block can appear more than once in removeBlock. After its first
						// removal column.contains is false, so later copies are skipped.
						for (final Block block : removeBlock) {
							for (final Vector<Block> column : blockColumns) {
								if (column.contains(block)) {
									block.destroy();
									column.remove(block);
									Texture2D emitterTexture;
									// Colour blocks emit particles of their own colour; every
									// other type uses red.
									switch (block.type) {
									case BLUE:
										emitterTexture = particleBlue;
										break;
									case PINK:
										emitterTexture = particlePink;
										break;
									case GREEN:
										emitterTexture = particleGreen;
										break;
									case YELLOW:
										emitterTexture = particleYellow;
										break;
									case RED:
										emitterTexture = particleRed;
										break;
									default:
										emitterTexture = particleRed;
										break;
									}
									final CParticleEmitter emitter = getFreeParticleEmitter();
									if (emitter != null) {
										// Particles spawn in a 40×40 box centred on the removed
										// block's position.
										tmpVec3.X = block.pos.X - 20.0f;
										tmpVec3.Y = block.pos.Y - 20.0f;
										tmpVec2.X = block.pos.X + 20.0f;
										tmpVec2.Y = block.pos.Y + 20.0f;
										emitter.init(emitterTexture, tmpVec3, tmpVec2, particleVelocityA, particleVelocityB, 1, 1, 0.8f);
										emitter.emittAll();
										particleEmitter.add(emitter);
									}
									// A block lives in only one column, so the column search stops
									// once the block is found.
									break;
								}
							}
						}
					}
					removeBlock.clear();
				}
				// Block count and force are rebuilt from scratch each frame, and only blocks that
				// have collided add force.
				bloxCount = 0;
				force = 0;
				for (final Vector<Block> column : blockColumns) {
					bloxCount += column.size();
					for (final Block cBlock : column) {
						if (cBlock.firstCollision) {
							force += cBlock.force;
						}
					}
				}
				// Example: a force of 10 at a frame time of 0.016 adds 0.0016 to the tilt.
				angle += force * time * 0.01f;
				if (angle >= 0.4 || angle <= -0.4) {
					if (angle < 0)
						angle = -0.4f;
					if (angle > 0)
						angle = 0.4f;
					gameOver = true;
				} else {
					// 69 is one below the pool size of 70, so a completely full board ends the
					// game.
					if (bloxCount > 69)
					{
						gameOver = true;
					}
				}
			} else {
				// Paused: a back release resumes, and a tap release on resume or main menu picks
				// that action. Leaving by main menu saves the highscore first.
				if (mainGame.currentBack == false && mainGame.previouseBack == true) {
					showPause = false;
				}
				if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true) {
					final Vector2 tPos = mainGame.getCurrentTouchPos();
					if (buttonResume.Intersects(tPos)) {
						showPause = false;
					} else {
						if (buttonMainMenu.Intersects(tPos)) {
							mainGame.saveHighscore();
							mainGame.switchGameMode(EGMODE.GMODE_MENU);
						}
					}
				}
			}
		}
	}

	/**
	 * Trial run for the joker search. It fills both direction lists from this position, counts
	 * each list only if it holds more than 2, then clears both. Example: a vertical run of 3 and a
	 * horizontal run of 2 give 3 + 0 = 3. The searches also write jokerType, row and column on the
	 * neighbours they visit.
	 */
	int getRemoveSizeForFirstRemoveBlockElement(int columnIndex, int posIndex) {
		removeHBlocks(posIndex, columnIndex, removeHBlock);
		removeVBlocks(posIndex, columnIndex, removeVBlock);
		final int size = (removeVBlock.size() > 2 ? removeVBlock.size() : 0) + (removeHBlock.size() > 2 ? removeHBlock.size() : 0);
		removeVBlock.clear();
		removeHBlock.clear();
		return size;
	}

	/**
	 * Appends the block at this position to removeBlock and branches on removeBlock's first
	 * element, which is this block only if the list was empty. Column and row blocks clear every
	 * collided block in their column or row. A normal block adds each direction's run only when it
	 * is longer than 2.
	 */
	void checkRemove(int columnIndex, int posIndex) {
		removeBlock.add(blockColumns.elementAt(columnIndex).elementAt(posIndex));
		switch (removeBlock.firstElement().type) {
		case JOKER: {
			// special treatment of joker cube: search for maximal possible remove for
			// every color
			// and copy the color type of highest maximum remove; if they are all the same,
			// set color to blue
			EBLOCKTYPE newType = EBLOCKTYPE.BLUE;
			int size = 0, cursize;
			// Tries the five colours in a fixed order. Only a strictly larger count replaces the
			// current best, so on a tie the earlier colour wins.
			removeBlock.firstElement().type = EBLOCKTYPE.BLUE;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex, posIndex);
			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}
			removeBlock.firstElement().type = EBLOCKTYPE.GREEN;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex, posIndex);
			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}
			removeBlock.firstElement().type = EBLOCKTYPE.PINK;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex, posIndex);
			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}
			removeBlock.firstElement().type = EBLOCKTYPE.RED;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex, posIndex);
			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}
			removeBlock.firstElement().type = EBLOCKTYPE.YELLOW;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex, posIndex);
			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}
			// Only runs of more than 2 count, as for a normal block. Without one the joker is
			// turned back into a joker worth 1 and nothing is removed.
			if (size > 2) {
				// The chosen colour stays on the joker, and the runs are collected again with that
				// colour.
				removeBlock.firstElement().type = newType;
				removeHBlocks(posIndex, columnIndex, removeHBlock);
				removeVBlocks(posIndex, columnIndex, removeVBlock);
				int i, rsize = removeVBlock.size();
				if (rsize > 2) {
					for (i = 0; i < rsize; i++) {
						removeBlock.add(removeVBlock.elementAt(i));
					}
				}
				rsize = removeHBlock.size();
				if (rsize > 2) {
					for (i = 0; i < rsize; i++) {
						removeBlock.add(removeHBlock.elementAt(i));
					}
				}
			} else {
				removeBlock.firstElement().setType(EBLOCKTYPE.JOKER, 1);
				removeBlock.clear();
			}
			removeHBlock.clear();
			removeVBlock.clear();
			break;
		}
		case COLUMN:
			removeBlocksColumn(posIndex, columnIndex, removeBlock);
			break;
		case ROW:
			removeBlocksRow(posIndex, columnIndex, removeBlock);
			break;
		default:
			//if normal block
			removeHBlocks(posIndex, columnIndex, removeHBlock);
			removeVBlocks(posIndex, columnIndex, removeVBlock);
			int i, rsize = removeVBlock.size();
			if (rsize > 2) {
				for (i = 0; i < rsize; i++) {
					removeBlock.add(removeVBlock.elementAt(i));
				}
			}
			rsize = removeHBlock.size();
			if (rsize > 2) {
				for (i = 0; i < rsize; i++) {
					removeBlock.add(removeHBlock.elementAt(i));
				}
			}
			removeHBlock.clear();
			removeVBlock.clear();
			break;
		}
	}

	@Override
	public void LoadContent(ContentManager Content) {
		// Loads the textures and sounds and sets the fixed screen layout around the board pivot
		// anglePos. It then builds the pools, the current and next blocks and the column hit
		// quads, and ends with reset.
		gameOverTexture = Content.LoadTexture2D("gfx/gameOver");
		if (mainGame.market == BalanceBloxActivity.EMARKET.EMARKET_TSTORE) {
			gameOverPos = new Vector2(232, 296);
		} else {
			gameOverPos = new Vector2(324, 342);
		}
		iconGameScoreTexture = Content.LoadTexture2D("gfx/iconGameScore");
		iconGameScore = new Vector2(100, 192);
		buttonPauseTexture = Content.LoadTexture2D("gfx/buttonPause");
		// Touch rectangles for the pause, resume and main-menu buttons, also used as their draw
		// targets.
		buttonPause = new Rectangle(106, 625, 64, 64);
		buttonResumeTexture = Content.LoadTexture2D("gfx/buttonResume");
		buttonResume = new Rectangle(587, 312, 256, 256);
		buttonMainMenuTexture = Content.LoadTexture2D("gfx/buttonMainMenu");
		buttonMainMenu = new Rectangle(310, 308, 256, 256);
		tapSound1 = new CSound(mainGame, "snd/tap1");
		tapBigSound = new CSound(mainGame, "snd/tapBig");
		gameOverSnd = new CSound(mainGame, "snd/gameover");
		blockBlueTexture = Content.LoadTexture2D("gfx/blockBlue");
		blockRedTexture = Content.LoadTexture2D("gfx/blockRed");
		blockYellowTexture = Content.LoadTexture2D("gfx/blockYellow");
		blockGreenTexture = Content.LoadTexture2D("gfx/blockGreen");
		blockPinkTexture = Content.LoadTexture2D("gfx/blockPink");
		// Half the width is used for both axes, which centres the origin only on a square texture.
		blockOrigin = new Vector2(blockBlueTexture.halfWidth, blockBlueTexture.halfWidth);
		positionerTexture = Content.LoadTexture2D("gfx/positioner");
		positionerOrigin = new Vector2(positionerTexture.halfWidth, positionerTexture.halfHeight);
		positionerPos = new Vector2();
		blockJokerTexture = Content.LoadTexture2D("gfx/specialJoker");
		blockRowTexture = Content.LoadTexture2D("gfx/specialRowCleaner");
		blockColTexture = Content.LoadTexture2D("gfx/specialColumnCleaner");
		particleRed = Content.LoadTexture2D("gfx/particle/red");
		particleBlue = Content.LoadTexture2D("gfx/particle/blue");
		particleGreen = Content.LoadTexture2D("gfx/particle/green");
		particleYellow = Content.LoadTexture2D("gfx/particle/yellow");
		particlePink = Content.LoadTexture2D("gfx/particle/pink");
		boardTexture = Content.LoadTexture2D("gfx/board");
		// The board pivots at its bottom centre and the triangle hangs from its top centre, so
		// both meet at anglePos.
		boardOrigin = new Vector2(boardTexture.halfWidth, boardTexture.Height);
		triangleTexture = Content.LoadTexture2D("gfx/triangle");
		triangleOrigin = new Vector2(triangleTexture.halfWidth, 0);
		anglePos = new Vector2(592, 565);
		maxBlockYPos = (int) anglePos.Y - 7;
		// Example: 592 − (10 × 52) / 2 = 332, then 332 − (10 − 3) = 325.
		minBlockXPos = (int) (anglePos.X - ((columnCount * blockSize.X) / 2));
		minBlockXPos -= columnCount - blockMargin / 2;
		blocksCount = rowCount * columnCount;
		redLeftTexture = Content.LoadTexture2D("gfx/redLeft");
		redRightTexture = Content.LoadTexture2D("gfx/redRight");
		redLeftPos = new Vector2(anglePos.X - 214, anglePos.Y - 109);
		redRightPos = new Vector2(anglePos.X + 214, anglePos.Y - 109);
		redOrigin = new Vector2(redLeftTexture.halfWidth, redLeftTexture.halfHeight);
		// Example: 558 − 52 × 5 + 80 = 378.
		positionerPos.Y = maxBlockYPos - (blockSize.Y * (columnCount / 2)) + 80;
		particleEmitterArray = new CParticleEmitter[blocksCount];
		int i;
		for (i = 0; i < blocksCount; i++) {
			particleEmitterArray[i] = new CParticleEmitter(mainGame);
		}
		blockArray = new Block[blocksCount];
		for (i = 0; i < blocksCount; i++) {
			blockArray[i] = new Block(mainGame);
		}
		nextBlock = new Block(mainGame);
		nextBlock.pos.X = anglePos.X - 25;
		nextBlock.pos.Y = anglePos.Y + 40;
		currentBlock = new Block(mainGame);
		currentBlock.pos.X = anglePos.X - 35;
		currentBlock.pos.Y = anglePos.Y + 35;
		columnVertices = new CVertices2D[columnCount];
		// Each column is 58 pixels wide, so column 0's hit quad spans x 325 to 383 and column 9's
		// spans 847 to 905.
		final float blockXS = blockSize.X + blockMargin;
		for (i = 0; i < columnCount; i++) {
			columnVertices[i] = new CVertices2D(4);
			columnVertices[i].setPos(0, minBlockXPos + i * blockXS, 0);
			columnVertices[i].setPos(1, minBlockXPos + (i + 1) * blockXS, 0);
			columnVertices[i].setPos(2, minBlockXPos + (i + 1) * blockXS, 768);
			columnVertices[i].setPos(3, minBlockXPos + i * blockXS, 768);
		}
		scorePos = new Vector2(iconGameScore.X + 60, iconGameScore.Y + 18);
		score1 = Content.LoadTexture2D("gfx/1");
		score2 = Content.LoadTexture2D("gfx/2");
		score3 = Content.LoadTexture2D("gfx/3");
		score4 = Content.LoadTexture2D("gfx/4");
		score5 = Content.LoadTexture2D("gfx/5");
		// reset runs last because it needs currentBlock and nextBlock, created just above.
		reset();
	}

	Vector2 particleVelocityA, particleVelocityB;

	Block currentBlock;
	Block nextBlock;
	Vector2 blockSize;
	/**
	 * Last touch position, kept so that a release can be tested against the pause button.
	 */
	Vector2 tPos;
	/**
	 * Scratch objects shared by draw and update; each use overwrites them, so none holds a value
	 * from one call to the next.
	 */
	Vector2 tmpVec;
	Vector2 tmpVec2;
	Vector2 tmpVec3;
	Color tempColor;
	CVertices2D tmpVert;
}
