// Stand-in for the IMA SDK v3 type com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
// (not available here).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
	AdsManager getAdsManager();
}
