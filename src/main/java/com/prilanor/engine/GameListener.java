package com.prilanor.engine;

/**
 * What the game loop calls: LoadContent once on the first frame, then Update and Draw every frame.
 */
public interface GameListener
{
	void LoadContent(ContentManager Content);

	void Update(float time);

	void Draw();
}
