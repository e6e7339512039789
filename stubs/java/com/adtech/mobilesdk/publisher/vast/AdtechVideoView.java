// Stand-in for the AdTech Mobile SDK view com.adtech.mobilesdk.publisher.vast.AdtechVideoView (not
// available here): a VideoView that serves no ad. The first play() after a configuration with
// linear ad types reports each ad slot as stopped through the VideoViewListener, posted on the
// main looper, without starting it, so the app's own after-the-ad path runs; every other play()
// plays the content URI.
package com.adtech.mobilesdk.publisher.vast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class AdtechVideoView extends VideoView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdtechVideoConfiguration videoConfiguration;
	private VideoViewListener videoViewListener;
	private Uri contentUri;
	private boolean contentLoaded = false;
	// true from setVideoConfiguration until play() reports the ad slots, and while they are being
	// reported, so content does not start under them.
	private boolean adPending = false;

	public AdtechVideoView(Context context) {
		super(context);
	}

	public AdtechVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No ad is ever loaded, so there is nothing to wait for and the view is not shown.
	 */
	public void setLoadingView(View loadingView) {}

	public void setVideoConfiguration(AdtechVideoConfiguration videoConfiguration) {
		this.videoConfiguration = videoConfiguration;
		adPending = videoConfiguration.getLinearAdTypes().length > 0;
	}

	public void setVideoViewListener(VideoViewListener videoViewListener) {
		this.videoViewListener = videoViewListener;
	}

	public void setVideoURI(String uri) {
		contentUri = Uri.parse(uri);
		contentLoaded = false;
	}

	public void play() {
		if (adPending) {
			if (videoConfiguration != null) {
				final AdType[] adTypes = videoConfiguration.getLinearAdTypes();
				videoConfiguration = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						adPending = false;
						if (videoViewListener != null) {
							for (AdType adType : adTypes) {
								videoViewListener.onLinearAdStopped(adType);
							}
						}
					}
				});
			}
			return;
		}
		if (!contentLoaded && contentUri != null) {
			super.setVideoURI(contentUri);
			contentLoaded = true;
		}
		start();
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		stopPlayback();
	}
}
