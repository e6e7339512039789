// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.ImaSdkFactory (not
// available here).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
	private static ImaSdkFactory instance = null;

	private ImaSdkFactory() {}

	public static synchronized ImaSdkFactory getInstance() {
		if (instance == null) {
			instance = new ImaSdkFactory();
		}
		return instance;
	}

	/**
	 * The context and settings are ignored in this stub, unlike the IMA SDK, which builds its
	 * loader from them.
	 */
	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new AdsLoader();
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
