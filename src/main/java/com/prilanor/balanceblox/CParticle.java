/*
 * A single sprite particle with position, velocity, scale and an optional lifetime, drawn centred
 * on its texture. `init` copies values into vectors the particle already owns and marks it
 * present. `update` moves it and returns false once it has expired. `draw` fades it by age.
 */
package com.prilanor.balanceblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticle 
{
	GameActivity mGame;
	public CParticle(GameActivity game)
	{
		mGame = game;
		pos = new Vector2();
		origin = new Vector2();
		velocity = new Vector2();
		sceneColor = new Color(Color.White);
	}

	public void init(Texture2D texture, Vector2 ipos, Vector2 ivelocity)
	{
		init(texture, ipos, ivelocity, 1.0f, 0.0f);
	}
	/**
	 * A max lifetime of 0 or less means the particle never expires and instead accelerates in
	 * update.
	 */
	public void init(Texture2D texture, Vector2 ipos, Vector2 ivelocity, float iscale, float imaxLifetime)
	{
		mTexture = texture;
		pos.X = ipos.X;
		pos.Y = ipos.Y;
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		velocity.X = ivelocity.X;
		velocity.Y = ivelocity.Y;
		isThere = true;
		scale = iscale;
		lifeTime = 0.0f;
		maxLifeTime = imaxLifetime;
	}
	public boolean update(float time)
	{
		boolean updated = false;
		lifeTime += time;
		// Only a positive lifetime can expire; an expired particle stops moving and update returns
		// false.
		if (maxLifeTime > 0.0f && lifeTime > maxLifeTime)
		{
			isThere = false;
		}
		else
		{
			if (maxLifeTime > 0.0f)
			{
				pos.X += velocity.X * time;
				pos.Y += velocity.Y * time;
			}
			else
			{
				// With no lifetime, the step scales with age, so speed ramps up linearly: velocity
				// 10 at age 2 moves 20 units per second.
				pos.X += velocity.X * lifeTime * time;
				pos.Y += velocity.Y * lifeTime * time;
			}
			updated = true;
		}
		return updated;
	}
	public void draw( Color defaultSceneColor)
	{
		sceneColor.A = defaultSceneColor.A;
		if (maxLifeTime > 0.0f)
		{
			// Alpha falls linearly with age: alpha 255 at half the lifetime becomes 255 - 127 =
			// 128. R, G and B are then set equal to it.
			sceneColor.A -= (int)(sceneColor.A * (lifeTime / maxLifeTime));
		}
		sceneColor.B = sceneColor.A;
		sceneColor.G = sceneColor.A;
		sceneColor.R = sceneColor.A;
		GameActivity.spriteBatch.Draw(mTexture, pos, null,sceneColor, 0.0f, origin, scale, SpriteEffects.None, 0);
		
	}
	public boolean isThere = false;
	Vector2 pos;
	Vector2 origin;
	float scale;
	Texture2D mTexture;
	Vector2 velocity;
	float lifeTime;
	float maxLifeTime;
	Color sceneColor;
}
