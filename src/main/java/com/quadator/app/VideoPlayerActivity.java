/*
 * Shows a video's watch page in a WebView with JavaScript turned on. The address is the watch
 * prefix followed by the intent's video id. onStart logs an analytics page event each time the
 * screen becomes visible.
 */
package com.quadator.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;

/**
 * Plays the video whose id is the "videoID" extra (the id after "y=" in a message's video URL) on
 * the video's own watch page in a WebView.
 */
public class VideoPlayerActivity extends TrackedActivity {
	private final String TAG = "VideoPlayerActivity::";
	private static final String URL_WATCH = "https://www.youtube.com/watch?v=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_layout);
		try {
			WebView webView = (WebView) findViewById(R.id.web_video_player);
			webView.getSettings().setJavaScriptEnabled(true);
			// Links of the page stay in this view.
			webView.setWebViewClient(new WebViewClient());
			// A missing extra gives null, and string concatenation turns it into the text "null"
			// at the end of the address.
			String videoId = getIntent().getStringExtra("videoID");
			Log.e(TAG, "Play video: " + videoId);
			webView.loadUrl(URL_WATCH + videoId);
		} catch (Exception e) {
			// Any failure during setup is logged, and the screen keeps its layout with nothing
			// loaded.
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Video Page");
	}
}
