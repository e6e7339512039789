/*
 * Plays a video address in a VideoView. onCreate asks getVideoUrl for the address, attaches media
 * controls and a completion listener that closes the activity, then sets the URI and starts
 * playback. Subclasses change only the source, by overriding getVideoUrl.
 */
package com.quadator.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;

/**
 * Plays the video URL of the "videoUrl" extra in a VideoView with media controls, and closes when
 * it ends.
 */
public class VideoPlayerCustom extends TrackedActivity {
	private final String TAG = "VideoPlayerCustom::";
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_custom_layout);
		try {
			videoView = (VideoView) findViewById(R.id.video_player_custom);
			String videoUrl = getVideoUrl();
			Log.e(TAG, "Play: " + videoUrl);
			videoView.setMediaController(new MediaController(this));
			// Finishing on completion returns the user to the previous screen without a back
			// press.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.start();
		} catch (Exception e) {
			// A null address makes Uri.parse throw, and that is caught here. The screen then stays
			// without a video.
			Log.e(TAG, e);
		}
	}

	/**
	 * The URL to play.
	 */
	protected String getVideoUrl() {
		// A missing extra returns null.
		return getIntent().getStringExtra("videoUrl");
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Video Player Page");
	}
}
