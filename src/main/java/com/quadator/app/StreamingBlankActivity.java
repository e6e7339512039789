/*
 * Supplies the live stream address to the shared player, whose onCreate calls getVideoUrl, by
 * reading it from preferences instead of the intent.
 */
package com.quadator.app;

import android.content.Context;

/**
 * Plays the live stream of the store data (pref "liveStreamUrl"), which ProgHome's action-bar item
 * Live opens (playLiveStreaming) without extras.
 */
public class StreamingBlankActivity extends VideoPlayerCustom {

	@Override
	protected String getVideoUrl() {
		// An unset key gives the empty string, not null.
		return getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE).getString("liveStreamUrl", "");
	}
}
