// Stand-in for the Flurry Analytics SDK class com.flurry.android.FlurryAgent (not available here):
// the static calls the app makes, logged locally instead of being sent to Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) {
		// The apiKey is ignored, while Flurry starts its session under that key.
		Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		Log.d(TAG, "onPageView");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "logEvent " + eventId);
	}
}
