// Stand-in for the AdTech Mobile SDK callback
// com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback (not available here).
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public interface AdtechBannerViewCallback {
	void onAdSuccess();

	void onAdFailure(ErrorCause cause);

	void onAdSuspend();

	void onAdResume();

	void onAdLeave();
}
