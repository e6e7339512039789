// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.AdsRequest (not
// available here).
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
	private String adTagUrl;
	private AdDisplayContainer adDisplayContainer;

	AdsRequest() {}

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		this.adDisplayContainer = adDisplayContainer;
	}
}
