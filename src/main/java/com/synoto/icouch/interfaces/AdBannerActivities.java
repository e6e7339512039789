/*
 * Declares banner-ad callbacks: two set-up methods taking the activity, a RelativeLayout and a
 * network id, start and stop, showing or hiding the layout, and a check against SharedPreferences.
 */
package com.synoto.icouch.interfaces;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

public interface AdBannerActivities {
	public void startAdTechBanner();
	public void stopAdTechBanner();
	public void initAdTechBanner(Activity context, RelativeLayout adsLayout, String adNetworkId);
	public void showAdBanner(RelativeLayout adsLayout);
	public void hideAdBanner(RelativeLayout adsLayout);
	public void initAdMobBanner(Activity context, RelativeLayout adsLayout, String adNetworkId);
	public void checkAndShowAdBanner(Activity context, SharedPreferences prefs);
}
