// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: an interstitial that
// loads at once and, when shown, is closed by the player at once; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	AdListener adListener;
	boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id)
	{
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
		adListener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		adListener.onAdClosed();
	}
}
