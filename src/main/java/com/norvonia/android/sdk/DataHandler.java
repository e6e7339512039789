/*
 * Wraps a registration ID and its enabled flag as {"data": {"gcmId", "gcmEnabled"}} and queues it
 * as a data item. QueueManager then adds the shared fields and schedules the send.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues device data for the server: the GCM registration ID.
 */
final class DataHandler {
	private final Context context;

	DataHandler(Context context) {
		this.context = context;
	}

	void pushGcmRegistrationId(String gcmId, boolean register) {
		try {
			JSONObject data = new JSONObject();
			data.put("gcmId", gcmId);
			data.put("gcmEnabled", register);
			JSONObject item = new JSONObject();
			item.put("data", data);
			QueueManager.addToQueue(context, item, QueueManager.TYPE_DATA);
		} catch (JSONException e) {
			// If a put fails, nothing is queued; the error is only logged.
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "DataHandler: " + e.getMessage());
		}
	}
}
