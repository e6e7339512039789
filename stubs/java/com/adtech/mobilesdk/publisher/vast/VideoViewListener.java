// Stand-in for the AdTech Mobile SDK listener com.adtech.mobilesdk.publisher.vast.VideoViewListener
// (not available here).
package com.adtech.mobilesdk.publisher.vast;

import com.adtech.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.adtech.mobilesdk.publisher.view.OpenLandingPageListener;

import java.util.List;

public interface VideoViewListener {
	void onAdsPrepared();

	void onLinearAdStarted(AdType type, List<CompanionView> companionViews, CompanionAds.Required required);

	void onLinearAdStopped(AdType type);

	void onAdProgressChanged(AdType type, int currentVideoPosition, int duration);

	boolean shouldInterceptLandingPageOpening(String adMarkupWhichCausesTheLandingPageOpening,
			OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);
}
