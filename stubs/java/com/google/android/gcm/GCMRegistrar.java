// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (not available
// here). register issues a registration id and delivers it to the app's own receiver the way the
// GCM service does (broadcast com.google.android.c2dm.intent.REGISTRATION with extra
// registration_id, to the app's package); deliverMessage pushes a message the same way
// (com.google.android.c2dm.intent.RECEIVE with the given extras).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static String registrationId = null;

	private GCMRegistrar() {}

	/**
	 * The id stays the same for the life of the process, as GCM keeps one per app and sender.
	 */
	public static void register(Context context, String senderId) {
		// The id is made locally and broadcast at once in this stub, unlike GCM, whose service
		// issues it and answers later.
		if (registrationId == null) {
			registrationId = "standin-gcm-" + UUID.randomUUID().toString();
		}
		Log.d(TAG, "register " + senderId + " -> " + registrationId);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * Test/run hook: delivers a push message with the given extras to the app's own receiver.
	 */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
