// Stand-in for the Google Mobile Ads view com.google.android.gms.ads.doubleclick.PublisherAdView
// (not available here). It serves no ad: loadAd answers onAdFailedToLoad(ERROR_CODE_NO_FILL) on
// the main looper, so the app's own no-ad path runs.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private AdSize[] adSizes;
	private String adUnitId;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest publisherAdRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/**
	 * Pause and resume do nothing in this stub, unlike the Mobile Ads SDK, where they pause and
	 * resume the view's extra work, such as refresh.
	 */
	public void pause() {}

	public void resume() {}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
