/*
 * Six spots, top or bottom by left, centre or right; GameActivity keeps one as adPosition.
 */
package com.prilanor.engine;

public enum EAdPosition
{
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT
}
