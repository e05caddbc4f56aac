// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: the members the game calls.
package com.google.android.gms.ads;

/**
 * A banner size in dp; the smart banner's -1 means the screen's full width.
 */
public class AdSize
{
	public static final AdSize BANNER = new AdSize(320);
	public static final AdSize FULL_BANNER = new AdSize(468);
	public static final AdSize LEADERBOARD = new AdSize(728);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300);
	public static final AdSize SMART_BANNER = new AdSize(-1);

	final int width;

	AdSize(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}
}
