/*
 * Stores and reads one on/off flag for push notifications in the app's private "NorvoNia"
 * preferences, where the flag reads as false until it has been written.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class GcmManager {
	public static void enableGcmPushNotifications(Context ctx, boolean enable) {
		SharedPreferences prefs = ctx.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("gcm_enable", enable).commit();
	}
	
	public static boolean isGcmEnabled(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
		return prefs.getBoolean("gcm_enable", false);
	}
}
