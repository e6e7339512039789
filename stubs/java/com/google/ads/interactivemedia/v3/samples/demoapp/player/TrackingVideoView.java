// Stand-in for the IMA demo app's view
// com.google.ads.interactivemedia.v3.samples.demoapp.player.TrackingVideoView (not available
// here): a VideoView that reports the end of playback to its CompleteCallback.
package com.google.ads.interactivemedia.v3.samples.demoapp.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class TrackingVideoView extends VideoView {
	private CompleteCallback completeCallback;

	public TrackingVideoView(Context context) {
		super(context);
		init();
	}

	public TrackingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		});
	}

	public void setCompleteCallback(CompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public interface CompleteCallback {
		void onComplete();
	}
}
