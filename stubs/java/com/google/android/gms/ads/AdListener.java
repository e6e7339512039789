// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdListener (not available
// here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdOpened() {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}
}
