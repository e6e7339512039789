/*
 * Forwards every received intent to GcmIntentService. The copy keeps the action and extras and
 * changes only the target class, so the service alone decides what the intent means.
 */
package com.quadator.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoto.icouch.util.Log;

/**
 * Receives what GCM delivers to the app, the registration id and the pushed messages, and hands it
 * on to GcmIntentService, which does the network and screen work.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver::";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.e(TAG, "Received: " + intent.getAction());
			// startService returns at once, so onReceive finishes quickly.
			context.startService(new Intent(intent).setClass(context, GcmIntentService.class));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
