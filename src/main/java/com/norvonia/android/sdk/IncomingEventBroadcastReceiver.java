/*
 * Declares a public broadcast receiver that holds no state and whose onReceive ignores every
 * intent.
 */
package com.norvonia.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IncomingEventBroadcastReceiver extends BroadcastReceiver {
	public IncomingEventBroadcastReceiver() {

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}
