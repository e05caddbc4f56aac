package com.prilanor.engine;

/**
 * Sprites are always drawn at once, in call order.
 */
public enum SpriteSortMode
{
	Immediate
}
