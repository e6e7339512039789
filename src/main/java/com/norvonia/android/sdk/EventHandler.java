/*
 * Builds event, notification-click and page items and hands each one to QueueManager.addToQueue,
 * which stamps the shared fields, stores the item and schedules a send. Names and properties pass
 * through Validator first, so a cut or refused value is reported on the next queued item. JSON
 * errors are caught and logged; nothing is thrown to the caller.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues events: {"evtName", "evtData"} for app events and notification clicks, and page items
 * with the device details and any referrer extras.
 */
public final class EventHandler {
	private final Context context;
	// wzrk_rts of the last notification click queued: a recreated activity hands in the same
	// launch intent again.
	private static long lastNotificationRts = 0;

	EventHandler(Context context) {
		this.context = context;
	}

	public void push(String eventName, HashMap<String, Object> eventActions) {
		// A null or blank name is refused and nothing is queued. The refusal stays pending and
		// travels on the next item, from any source. A name over 120 characters is cut and still
		// used.
		ValidationResult name = Validator.cleanKey(eventName);
		if (name.object == null) {
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("evtName", name.object);
			// Pairs whose key or value is refused (e.g. a null value or a list) are dropped; a
			// null map gives an empty evtData.
			event.put("evtData", Validator.cleanProperties(eventActions));
			QueueManager.addToQueue(context, event, QueueManager.TYPE_EVENT);
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "EventHandler: " + e.getMessage());
		}
	}

	/**
	 * Queues "Notification Clicked" with the notification's extras when an activity is opened from
	 * a NorvoNia notification (extras carry NorvoNiaAPI.NOTIFICATION_TAG); other extras are ignored.
	 */
	public void pushNotificationEvent(Bundle extras) {
		if (extras == null || extras.get(NorvoNiaAPI.NOTIFICATION_TAG) == null) {
			return;
		}
		// A missing wzrk_rts reads as 0.
		long rts = extras.getLong("wzrk_rts", 0);
		// An rts of 0 never counts as a repeat, so clicks without wzrk_rts are always queued. The
		// remembered value is static, shared by every EventHandler.
		if (rts != 0 && rts == lastNotificationRts) {
			return;
		}
		lastNotificationRts = rts;
		try {
			JSONObject data = new JSONObject();
			// Every extra is copied, including the NorvoNia tag itself.
			for (String key : extras.keySet()) {
				data.put(key, extras.get(key));
			}
			JSONObject event = new JSONObject();
			event.put("evtName", "Notification Clicked");
			event.put("evtData", data);
			QueueManager.addToQueue(context, event, QueueManager.TYPE_EVENT);
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "EventHandler: " + e.getMessage());
		}
	}

	/**
	 * Queues a page item for the current activity with the device details, and the referrer
	 * extras (us, um, uc, wm) when there are any.
	 */
	void pushDeviceDetailsWithExtras(JSONObject extras) {
		try {
			JSONObject page = new JSONObject();
			// The page key is left out when no activity is current.
			if (NorvoNiaAPI.currentActivity != null) {
				page.put("page", NorvoNiaAPI.currentActivity.getLocalClassName());
			}
			page.put("Make", Build.MANUFACTURER);
			page.put("Model", Build.MODEL);
			page.put("OS Version", Build.VERSION.RELEASE);
			// An empty extras object is treated like null, so no referrer key is added.
			if (extras != null && extras.length() > 0) {
				page.put("referrer", extras);
			}
			QueueManager.addToQueue(context, page, QueueManager.TYPE_PAGE);
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "EventHandler: " + e.getMessage());
		}
	}
}
