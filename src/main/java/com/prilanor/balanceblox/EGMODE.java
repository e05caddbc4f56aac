/*
 * Nine states, from start through splash screen to end.
 */
package com.prilanor.balanceblox;

//// game modes

public enum EGMODE
{
	GMODE_START,
	GMODE_GAME,
	GMODE_LEVELCHOOSER,
	GMODE_STATISTICS,
	GMODE_MENU,
	GMODE_GAMEOVER,
	GMODE_HOWTOPLAY,
	GMODE_SPLASHSCREEN,
	GMODE_END
}
