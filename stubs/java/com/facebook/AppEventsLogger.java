// Stand-in for the Facebook SDK class com.facebook.AppEventsLogger (not available here):
// activateApp only logs locally.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
