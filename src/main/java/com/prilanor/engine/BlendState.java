package com.prilanor.engine;

/**
 * Begin() without a blend state blends by alpha; Additive adds the sprite to what is below.
 */
public enum BlendState
{
	Additive
}
