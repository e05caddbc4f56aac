package com.prilanor.engine;

/**
 * Whether the screen is touched in one frame.
 */
public class TouchState
{
	boolean touched;

	public boolean AnyTouch()
	{
		return touched;
	}
}
