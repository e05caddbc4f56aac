package com.prilanor.engine;

/**
 * One screen of a game, drawn with a scene colour so that it can fade.
 */
public interface GameScreen
{
	void draw(Color sceneColor);

	void update(float time);

	void LoadContent(ContentManager Content);
}
