/*
 * Handles each forwarded intent on one worker thread, one intent at a time; as an IntentService it
 * stops once none are left. onHandleIntent branches on the GCM action and ignores any other
 * action. showMessage tries the message kinds in a fixed order, so a message that fits several
 * kinds is shown only as the first match, and one that fits none is dropped.
 */
package com.quadator.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.synoto.icouch.api.NotificationApi;
import com.synoto.icouch.api.UserDetailsApi;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.norvonia.android.sdk.NorvoNiaAPI;

import org.json.JSONObject;

/**
 * Handles what GcmBroadcastReceiver hands on. A registration id is kept as "GCMRegIdPhone" (sign-up
 * sends it along) and sent to the server. A message shows: a NorvoNia campaign (extra wzrk_pn) as
 * its notification; a notification (the fields of the notifications list: NotId, FeedType,
 * Description, DateTime, Url, Header) in TransparentNotificationPage; a live chat message (Message,
 * ProgName) in TransparentActivity.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService::";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			// REGISTRATION carries the new id; RECEIVE carries a pushed message.
			if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = intent.getStringExtra("registration_id");
				Log.e(TAG, "Registration id: " + regId);
				// An empty id is neither stored nor sent.
				if (!Util.isEmptyString(regId)) {
					SharedPreferences.Editor editor = getSharedPreferences("QuadatorSharedPref", MODE_PRIVATE).edit();
					editor.putString("GCMRegIdPhone", regId);
					// The id is committed before the server call, so it is kept even if sending it
					// fails.
					editor.commit();
					UserDetailsApi.setRegistrationID(this, regId);
				}
			} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) && extras != null) {
				showMessage(extras);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void showMessage(Bundle extras) throws Exception {
		// The NorvoNia tag is checked first, so a campaign is never taken for a notification or a
		// chat message.
		if (extras.get(NorvoNiaAPI.NOTIFICATION_TAG) != null) {
			NorvoNiaAPI.createNotification(getApplicationContext(), extras);
		} else if (extras.containsKey("FeedType")) {
			JSONObject json = new JSONObject();
			// Every extra becomes a JSON field for the notification parser.
			for (String key : extras.keySet()) {
				json.put(key, extras.get(key));
			}
			AppNotification notification = NotificationApi.getUserNotificationFronJson(json);
			Intent intent = new Intent(this, TransparentNotificationPage.class);
			intent.putExtra("com.quadator.app.Notification", notification);
			// The activity is started from a service, so it needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (extras.containsKey("Message")) {
			Intent intent = new Intent(this, TransparentActivity.class);
			intent.putExtra("Message", extras.getString("Message"));
			intent.putExtra("ProgName", extras.getString("ProgName"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
