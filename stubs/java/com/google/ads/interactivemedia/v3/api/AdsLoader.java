// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.AdsLoader (not
// available here). It serves no ad: requestAds answers every AdErrorListener with an AdErrorEvent
// on the main looper, so the app's own no-ad path runs.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> adsLoadedListeners = new ArrayList<AdsLoadedListener>();

	AdsLoader() {}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		adErrorListeners.add(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		adsLoadedListeners.add(listener);
	}

	public void requestAds(AdsRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The request is ignored, and no AdsLoadedListener is ever called, while the SDK
				// fetches the ad tag and calls those listeners on success.
				AdErrorEvent event = new AdErrorEvent(new AdError("No ad: the IMA stand-in serves none"));
				for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(adErrorListeners)) {
					listener.onAdError(event);
				}
			}
		});
	}

	/**
	 * Content completion needs no post-roll, as there are no ads.
	 */
	public void contentComplete() {}

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
	}
}
