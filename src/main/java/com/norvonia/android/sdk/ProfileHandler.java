/*
 * Turns a caller's profile map, or the basics the SDK collects itself, into {"profile": {...}}
 * items through queueProfile. Properties are cleaned by Validator first, which drops the pairs it
 * refuses. JSON errors are logged, never thrown.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues user profile updates: {"profile": {...}}.
 */
public final class ProfileHandler {
	private final Context context;

	ProfileHandler(Context context) {
		this.context = context;
	}

	public void push(HashMap<String, Object> profile) {
		try {
			JSONObject cleaned = Validator.cleanProperties(profile);
			// A map holding only null values or blank keys ends here and queues nothing, though
			// the last refusal stays pending for the next item.
			if (cleaned.length() == 0) {
				return;
			}
			queueProfile(cleaned);
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "ProfileHandler: " + e.getMessage());
		}
	}

	/**
	 * What the SDK knows of the user without being told: the device's time zone.
	 */
	void pushBasicProfile() {
		try {
			JSONObject basic = new JSONObject();
			// This is the zone ID string, such as America/New_York, not an offset.
			basic.put("tz", TimeZone.getDefault().getID());
			queueProfile(basic);
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "ProfileHandler: " + e.getMessage());
		}
	}

	/**
	 * Both paths share this wrapper, so every profile item has the same shape.
	 */
	private void queueProfile(JSONObject profile) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("profile", profile);
		QueueManager.addToQueue(context, item, QueueManager.TYPE_PROFILE);
	}
}
