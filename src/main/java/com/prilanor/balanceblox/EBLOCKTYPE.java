/*
 * Names eight block kinds: five colours plus ROW, JOKER and COLUMN.
 */
package com.prilanor.balanceblox;

public enum EBLOCKTYPE
{
	BLUE,
	PINK,
	GREEN,
	YELLOW,
	RED,
	ROW,
	JOKER,
	COLUMN
};
