// Stand-in for the IMA demo app's player
// com.google.ads.interactivemedia.v3.samples.demoapp.player.DemoPlayer (not available here): a
// TrackingVideoView for content with an empty container above it for ad UI. No ad is ever played
// (the IMA stand-in serves none), so the ad controls do nothing.
package com.google.ads.interactivemedia.v3.samples.demoapp.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DemoPlayer extends FrameLayout {
	private final TrackingVideoView videoView;
	private final FrameLayout uiContainer;
	private boolean contentPlaying = false;
	private int savedPosition = 0;

	public DemoPlayer(Context context) {
		this(context, null);
	}

	public DemoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new TrackingVideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		uiContainer = new FrameLayout(context);
		addView(uiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCompletionCallback(TrackingVideoView.CompleteCallback completeCallback) {
		videoView.setCompleteCallback(completeCallback);
	}

	public ViewGroup getUiContainer() {
		return uiContainer;
	}

	public void playContent(String contentUrl) {
		contentPlaying = true;
		videoView.setVideoPath(contentUrl);
		videoView.start();
	}

	public void pauseContent() {
		savePosition();
		videoView.pause();
	}

	public void resumeContent() {
		restorePosition();
		videoView.start();
	}

	public void pauseAd() {}

	public void resumeAd() {}

	public boolean isContentPlaying() {
		return contentPlaying;
	}

	public void savePosition() {
		savedPosition = videoView.getCurrentPosition();
	}

	public void restorePosition() {
		videoView.seekTo(savedPosition);
	}
}
