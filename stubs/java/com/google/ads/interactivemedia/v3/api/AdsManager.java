// Stand-in for the IMA SDK v3 type com.google.ads.interactivemedia.v3.api.AdsManager (not
// available here). The stand-in serves no ad, so none is ever loaded.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdEventListener(AdEvent.AdEventListener listener);

	void init();

	void start();

	void destroy();
}
