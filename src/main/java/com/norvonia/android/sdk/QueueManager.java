/*
 * Stores queued items in SharedPreferences, so they survive a restart until a send succeeds.
 * addToQueue stamps an item and appends it, getQueue reads the queue, and removeFromQueue trims it
 * from the front after CommsManager's POST. All three are synchronized on the class, so one
 * read-modify-write never interleaves with another. The whole array is parsed and rewritten on
 * every change, so the cost grows with the queue.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items waiting to be sent, kept as a JSON array under "queue" in the "NorvoNia" preferences.
 * Each added item gets its type, time, session and device ID, and a send is posted on the main
 * looper, so the items queued in one turn go together.
 */
final class QueueManager {
	/**
	 * Each code maps to the type name that is sent; getTypeName sends an unknown code as "event".
	 */
	static final int TYPE_PAGE = 1;
	static final int TYPE_PROFILE = 3;
	static final int TYPE_EVENT = 4;
	static final int TYPE_DATA = 5;
	private static final String QUEUE_KEY = "queue";
	private static Runnable sendRunnable = null;

	private QueueManager() {}

	static synchronized void addToQueue(Context context, JSONObject item, int type) {
		try {
			item.put("type", getTypeName(type));
			// The timestamp is in seconds since the epoch.
			item.put("ts", System.currentTimeMillis() / 1000);
			// This call also starts a session if none is running.
			item.put("session", SessionManager.getSessionId());
			item.put("deviceId", DeviceInfo.getDeviceID(context));
			// A pending cut or refusal from Validator is sent once, on this item, and then
			// cleared. Only the latest one is ever held.
			ValidationResult validation = NorvoNiaAPI.pendingValidationResult;
			if (validation != null) {
				JSONObject error = new JSONObject();
				error.put("code", validation.errorCode);
				error.put("desc", validation.errorDesc);
				item.put("validationError", error);
				NorvoNiaAPI.pendingValidationResult = null;
			}
			JSONArray queue = getQueue(context);
			queue.put(item);
			// commit is synchronous, so a getQueue right after this sees the item.
			getPreferences(context).edit().putString(QUEUE_KEY, queue.toString()).commit();
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "QueueManager: Couldn't queue item: " + e.getMessage());
			// If stamping fails, the item is not stored and no send is scheduled.
			return;
		}
		// The send runnable is built once and keeps the first context it gets, so the application
		// context is passed rather than an activity.
		scheduleSend(context.getApplicationContext());
	}

	static synchronized JSONArray getQueue(Context context) {
		try {
			// A missing key gives an empty array. Stored text that won't parse also gives an empty
			// array, which the next add then overwrites.
			return new JSONArray(getPreferences(context).getString(QUEUE_KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Drops the first count items, the ones a send delivered; items queued meanwhile stay.
	 */
	static synchronized void removeFromQueue(Context context, int count) {
		JSONArray queue = getQueue(context);
		JSONArray rest = new JSONArray();
		// Example: with 5 stored and count 3, items 3 and 4 stay. A count at or above the length
		// leaves [].
		for (int i = count; i < queue.length(); i++) {
			rest.put(queue.opt(i));
		}
		getPreferences(context).edit().putString(QUEUE_KEY, rest.toString()).commit();
	}

	private static String getTypeName(int type) {
		switch (type) {
			case TYPE_PAGE:
				return "page";
			case TYPE_PROFILE:
				return "profile";
			case TYPE_DATA:
				return "data";
			default:
				return "event";
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
	}

	private static void scheduleSend(final Context context) {
		// The runnable is built once and reused, so removeCallbacks can find the pending post.
		if (sendRunnable == null) {
			sendRunnable = new Runnable() {
				@Override
				public void run() {
					new CommsManager().sendQueue(context);
				}
			};
		}
		// Removing and then posting collapses every add made before the looper runs into a single
		// send.
		NorvoNiaAPI.getGenericHandler().removeCallbacks(sendRunnable);
		NorvoNiaAPI.getGenericHandler().post(sendRunnable);
	}
}
