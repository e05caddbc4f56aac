/*
 * Manages a fixed pool of reusable particles. init stores the spawn ranges for position, velocity
 * and scale, the three emit methods start one free particle or every free particle with values
 * drawn from those ranges, and update and draw act on live particles only. The emitter switches
 * itself off once update finds no live particle, so an emit call must follow init before the first
 * update.
 */
package com.prilanor.balanceblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticleEmitter
{
	/**
	 * Pool size; every emitter allocates this many particles up front and never grows.
	 */
	static int maxDrops=10;

	CParticle[] drops;
	GameActivity mGame;

	Vector2 aPosition = new Vector2(0,0);
	Vector2 bPosition = new Vector2(0,0);
	
	Vector2 aVelocity;
	Vector2 bVelocity;
	
	Vector2 tempVector1= new Vector2(0,0);
	Vector2 tempVector2= new Vector2(0,0);

	Texture2D texture;
	
	float maxLifeTime;

    float minScale;
	float maxScale;
	/**
	 * Time since the last emit call: each emit method resets it to zero and update adds the frame
	 * time.
	 */
	float lastEmitt;
	/**
	 * Set by init and cleared by update when no particle is alive; while false, the emit methods,
	 * update and draw do nothing.
	 */
	public boolean isThere;

    /**
     * All particles are created here once, so later emits reuse them instead of allocating.
     */
    public CParticleEmitter(GameActivity game)
	{
		aVelocity = new Vector2(0,0);
		bVelocity = new Vector2(0,0);
		drops = new CParticle[maxDrops];
	    for(int i=0;i<maxDrops;i++)
	    {
	    	drops[i] = new CParticle(game);
	    }
	    mGame=game;
	}

	public void init(Texture2D tex,Vector2 apos, Vector2 bpos,Vector2 avel,Vector2 bvel)
	{
	    // Defaults to a fixed scale of 1 and a max lifetime of 0.
	    this.init(tex,apos,bpos,avel,bvel,1,1, 0);		
	}
	
	public void init(Texture2D tex,Vector2 apos, Vector2 bpos,Vector2 avel,Vector2 bvel, float minscale,float maxscale, float imaxLifeTime)
    {
		// Kills any leftover particles so a re-init starts from an empty pool.
		for(int i=0;i<maxDrops;i++)
	    	drops[i].isThere =false;

		maxLifeTime = imaxLifeTime;
		
        texture = tex;
        // Components are copied into the emitter's own vectors, so later changes to the caller's
        // vectors do not affect it.
        aPosition.X = apos.X;
        aPosition.Y = apos.Y;
        bPosition.X = bpos.X;
        bPosition.Y = bpos.Y;
        aVelocity.X = avel.X;
        aVelocity.Y = avel.Y;
        bVelocity.X = bvel.X;
        bVelocity.Y = bvel.Y;
        minScale= minscale;
        maxScale = maxscale;
    	isThere=true;
    	lastEmitt=0;
    }

    public void emitt(Vector2 pos)
    {

    	if(isThere==true )
    	{
    		lastEmitt=0;

    		for(int i=0;i<maxDrops;i++)
    		{
    			if(drops[i].isThere==false)
    			{
    				// Velocity is a random draw bounded by bVelocity plus twice aVelocity; the int
    				// cast binds before the multiply, so an aVelocity.X of 3.7 adds 6, not 7.4.
    				tempVector1.X=mGame.randomNext( (int)bVelocity.X)+  (int)aVelocity.X*2;
    	    		tempVector1.Y=mGame.randomNext( (int)bVelocity.Y)+  (int)aVelocity.Y*2;
    				
    	    		// Scale is drawn in thousandths and divided back, e.g. scales 0.5 to 1.5 give
    	    		// randomNext(500, 1500)/1000.
    	    		drops[i].init(
    	    				texture,
    	    				pos,
	        				tempVector1,
	        				(float)(mGame.randomNext((int)(minScale*1000), (int)(maxScale*1000)))/1000,
	        				maxLifeTime
	        				);
    				// Only the first free slot is used; if all slots are live, nothing is emitted.
    				return;
    			}
    		}
    	}
    }

    public void emittAll()
    {

    	if(isThere==true )
    	{
    		lastEmitt=0;

    		for(int i=0;i<maxDrops;i++)
    		{
    			if(drops[i].isThere==false)
    			{
    				// Bounds are ordered with Min/Max and truncated to int. When both ends are
    				// equal, that value is used as is, keeping its fraction, with no random draw.
    				if(aVelocity.X!=bVelocity.X)
    					tempVector2.X=mGame.randomNext(
        					(int)MathHelper.Min(aVelocity.X,bVelocity.X),
        					(int)MathHelper.Max(aVelocity.X,bVelocity.X)
        					);
    				else
    					tempVector2.X=aVelocity.X;
    				if(aVelocity.Y!=bVelocity.Y)
    					tempVector2.Y=mGame.randomNext(
       					(int)MathHelper.Min(aVelocity.Y,bVelocity.Y),
       					(int)MathHelper.Max(aVelocity.Y,bVelocity.Y)
       					);
   					else
       					tempVector2.Y=aVelocity.Y;

    				if(aPosition.X!=bPosition.X)
    					tempVector1.X=mGame.randomNext(
        					(int)MathHelper.Min(aPosition.X,bPosition.X),
        					(int)MathHelper.Max(aPosition.X,bPosition.X)
        					);
    				else
    					tempVector1.X=aPosition.X;
    				if(aPosition.Y!=bPosition.Y)
    					tempVector1.Y=mGame.randomNext(
       					(int)MathHelper.Min(aPosition.Y,bPosition.Y),
       					(int)MathHelper.Max(aPosition.Y,bPosition.Y)
       					);
   					else
   						tempVector1.Y=aPosition.Y;
   					
   					// Scale uses the same thousandths scheme, e.g. 0.8 to 1.2 draws from 800 to
   					// 1200 and divides by 1000.
   					float scale=minScale;
   					if(minScale!=maxScale)
   						scale=(float)mGame.randomNext(
       							(int)(MathHelper.Min(minScale, maxScale)*1000), 
       							(int)(MathHelper.Max(minScale, maxScale)*1000)
       							 ) / 1000;

    				// There is no return here, so every free slot gets a particle.
    				drops[i].init(
    	    				texture, 
    	    				tempVector1  ,
	        				tempVector2,
	        				scale,
	        				maxLifeTime
	        				);
    			}
    		}
    	}
    }

    public void emitt()
    {
    	if(isThere==true )
    	{
    		lastEmitt=0;
    	    for(int i=0;i<maxDrops;i++)
    	    {
    	    	if(drops[i].isThere==false)
	    		{
    	    		// Bounds are passed in the order stored and always drawn, so a reversed or
    	    		// equal range goes straight to randomNext.
    	    		tempVector1.X=mGame.randomNext( (int)aPosition.X, (int)bPosition.X );
    	    		tempVector1.Y=mGame.randomNext( (int)aPosition.Y, (int)bPosition.Y );

    	    		tempVector2.X=mGame.randomNext( (int)aVelocity.X, (int) bVelocity.X);
    	    		tempVector2.Y=mGame.randomNext( (int)aVelocity.Y, (int) bVelocity.Y);

    	    		
    				drops[i].init(
    	    				texture, 
    	    				tempVector1, 
	        				tempVector2, 
	        				(float)(mGame.randomNext((int)(minScale*1000), (int)(maxScale*1000)))/1000,
	        				maxLifeTime
	        				);
    				return;
    			}
    	    }
    	}
    }

    public void update(float time)
    {
    	if(isThere==true )
    	{
    		lastEmitt+=time;
    		// Stays true only if the loop finds no live particle.
    		boolean allDropsDone=true;
	    	for(int i=0;i<maxDrops;i++)
	    	{
	    		if(drops[i].isThere==true)
	    		{
	    			isThere=true;
	    			drops[i].update(time);
	    			allDropsDone=false;	    			
	    		}
	    	}
	    	// With no live particle the emitter turns off, and only init turns it back on.
	    	if(allDropsDone)
	    		isThere=false;
	    	
    	}
    }

    public void draw(Color defaultSceneColor)
    {
    	if(isThere==true )
    	{
	        for(int i=0;i<maxDrops;i++)
	        {
	        	if(drops[i].isThere==true)
	        	{
	        		drops[i].draw(defaultSceneColor);
	        	}
	        }
    	}
    }
}
