// Stand-in for the IMA SDK v3 type com.google.ads.interactivemedia.v3.api.AdEvent (not available
// here). The stand-in serves no ad, so it never creates one.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
	AdEventType getType();

	interface AdEventListener {
		void onAdEvent(AdEvent adEvent);
	}

	/**
	 * The SDK enum has more types, such as CLICKED.
	 */
	enum AdEventType {
		LOADED,
		CONTENT_PAUSE_REQUESTED,
		CONTENT_RESUME_REQUESTED,
		ALL_ADS_COMPLETED,
		COMPLETED,
		PAUSED,
		RESUMED,
		STARTED
	}
}
