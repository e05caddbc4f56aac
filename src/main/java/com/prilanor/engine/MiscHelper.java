/*
 * Parses ints, floats and booleans from a DOM element's attributes or an attribute map, and fades
 * a colour by an alpha.
 */
package com.prilanor.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class MiscHelper
{
	public static int parseIntegerOfElementAttribute(Element element, String name)
	{
		return Integer.parseInt(element.getAttribute(name));
	}

	public static float parseFloatOfElementAttribute(Element element, String name)
	{
		return Float.parseFloat(element.getAttribute(name));
	}

	/**
	 * getNamedItem gives null for a missing name, so a missing attribute throws
	 * NullPointerException here.
	 */
	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		return Integer.parseInt(map.getNamedItem(name).getNodeValue());
	}

	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		return Float.parseFloat(map.getNamedItem(name).getNodeValue());
	}

	/**
	 * Boolean.parseBoolean is true only for "true", in any case; any other text gives false.
	 */
	public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		return Boolean.parseBoolean(map.getNamedItem(name).getNodeValue());
	}

	/**
	 * result = source faded by alpha: every channel, A too, times alpha.
	 */
	public static void getNewColorFromAlpha(Color source, Color result, float alpha)
	{
		// The cast truncates: 255 × 0.5 = 127.5 gives 127.
		result.R = (int) (source.R * alpha);
		result.G = (int) (source.G * alpha);
		result.B = (int) (source.B * alpha);
		result.A = (int) (source.A * alpha);
	}
}
