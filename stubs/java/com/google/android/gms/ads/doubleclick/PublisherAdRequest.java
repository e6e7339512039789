// Stand-in for the Google Mobile Ads class
// com.google.android.gms.ads.doubleclick.PublisherAdRequest (not available here).
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

/**
 * Builder sets nothing before build, unlike the Mobile Ads SDK's builder.
 */
public final class PublisherAdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = AdRequest.ERROR_CODE_INTERNAL_ERROR;
	public static final int ERROR_CODE_INVALID_REQUEST = AdRequest.ERROR_CODE_INVALID_REQUEST;
	public static final int ERROR_CODE_NETWORK_ERROR = AdRequest.ERROR_CODE_NETWORK_ERROR;
	public static final int ERROR_CODE_NO_FILL = AdRequest.ERROR_CODE_NO_FILL;

	private PublisherAdRequest() {}

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
