/*
 * Posts the whole stored queue in one request and trims the queue when the request succeeds.
 * sendQueue starts a new thread on every call. Because send is synchronized, those threads run one
 * after another, so each one reads the queue only after the previous one has trimmed it. Any
 * status other than HTTP 200, or any exception before the trim, leaves the queue as it was for the
 * next send. The server's answer goes to InAppManager on the generic handler's thread, not on the
 * network thread.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the queue to the NorvoNia server: POST {"account_id", "token", "events"} as JSON. On an
 * HTTP 200 the sent items leave the queue and the answer goes to InAppManager.processResponse.
 */
final class CommsManager {
	private static final String TRACK_URL = "http://api.norvonia.example/v1/track";

	void sendQueue(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(context);
			}
		}).start();
	}

	/**
	 * One send at a time, so two sends never post the same items.
	 */
	private static synchronized void send(final Context context) {
		// The queue is read once here. This snapshot's length is the count removed later, so items
		// queued while the request runs are kept.
		JSONArray events = QueueManager.getQueue(context);
		// An empty queue means no request is made at all.
		if (events.length() == 0) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			JSONObject body = new JSONObject();
			// Account ID and token are read from the manifest meta-data on every send, not cached.
			body.put("account_id", ManifestMetaData.getMetaData(context, "NORVONIA_ACCOUNT_ID"));
			body.put("token", ManifestMetaData.getMetaData(context, "NORVONIA_TOKEN"));
			body.put("events", events);

			connection = (HttpURLConnection) new URL(TRACK_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// getResponseCode sends the request and blocks until the status arrives.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (NorvoNiaAPI.getDebugLevel() == 1277182231)
					Log.d("NorvoNia", "CommsManager: Server answered " + status + ", queue kept");
				return;
			}
			// Items are removed before the answer is read, so a failure while reading or parsing
			// the answer does not resend them. Example: 3 items are sent and 2 more are queued
			// meanwhile; the queue now holds just those 2.
			QueueManager.removeFromQueue(context, events.length());

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			in.close();
			// The answer must parse as a JSON object; anything else throws into the catch below,
			// and by then the queue is already trimmed.
			final JSONObject response = new JSONObject(answer.toString("UTF-8"));
			// Posted to the handler so processResponse runs on that handler's thread.
			NorvoNiaAPI.getGenericHandler().post(new Runnable() {
				@Override
				public void run() {
					InAppManager.processResponse(response, context);
				}
			});
		} catch (Throwable t) {
			// Throwable is caught, so nothing thrown here escapes the thread; a failure is only
			// logged, and only at the matching debug level.
			if (NorvoNiaAPI.getDebugLevel() == 1277182231)
				Log.d("NorvoNia", "CommsManager: Send failed: " + t.toString());
		} finally {
			// The finally block releases the connection on every path, including the early return
			// for a status other than 200.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
