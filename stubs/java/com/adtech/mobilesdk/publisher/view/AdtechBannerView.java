// Stand-in for the AdTech Mobile SDK view com.adtech.mobilesdk.publisher.view.AdtechBannerView
// (not available here). It serves no ad: load answers onAdFailure(ErrorCause.NO_AD) on the main
// looper, so the app's own no-ad path runs.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdtechAdConfiguration adConfiguration;
	private AdtechBannerViewCallback viewCallback;

	public AdtechBannerView(Context context) {
		super(context);
	}

	public AdtechBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdConfiguration(AdtechAdConfiguration adConfiguration) {
		this.adConfiguration = adConfiguration;
	}

	public void setViewCallback(AdtechBannerViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (viewCallback != null) {
					viewCallback.onAdFailure(ErrorCause.NO_AD);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
