/*
 * Keeps a queue of in-app notifications as a JSON array string under the "inApp" key of the
 * private "NorvoNia" preferences, and shows them one at a time. processResponse parses a server
 * response on a background task, puts its event-triggered notification at the head of the stored
 * queue and appends the others, then calls showNotificationIfAvailable. That method takes the head
 * entry, flattens it into a Bundle, validates it and starts the notification activity, then writes
 * back the rest of the queue. The preferences string is the only state the two paths share.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InAppManager {
	
	private InAppManager() {}
	
	/**
	 * Returns at once, because parsing, queueing and the attempt to show all run on an AsyncTask,
	 * so the stored queue may not yet be updated when this returns.
	 */
	static void processResponse(final JSONObject response, final Context context) {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				// Logging here happens only when the debug level equals this exact value, not at
				// any level above it.
				if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
					Log.d("NorvoNia", "InAppManager: Processing response");
				}
				// A response without "inApp" leaves the stored queue untouched and shows nothing,
				// because this return comes before showNotificationIfAvailable.
				if (!response.has("inApp")) {
					if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
						Log.d("NorvoNia", "InAppManager: Response JSON object doesn't contain the inapp key, bailing");
					}
					return null;
				}
				
				JSONArray otherInappNotifs;
				JSONObject eventTriggeredNotif;
				
				// Either the "o" array or the "t" object may be absent; each present part is still
				// queued. Only an "inApp" value that isn't an object abandons the response.
				try {
					JSONObject inApp = response.getJSONObject("inApp");
					otherInappNotifs = inApp.optJSONArray("o");
					eventTriggeredNotif = inApp.optJSONObject("t");
					
					if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
						if (otherInappNotifs != null) {
							Log.d("NorvoNia", "InAppManager: I have " + otherInappNotifs.length() + " non-event triggered in-app notifications");
						} else {
							Log.d("NorvoNia", "InAppManager: I have no non-event triggered in-app notifications");
						}
						if (eventTriggeredNotif != null) {
							Log.d("NorvoNia", "InAppManager: I have an event triggered in-app notification");
						} else {
							Log.d("NorvoNia", "InAppManager: I have no event triggered in-app notification");
						}
					}
				} catch (JSONException e) {
					if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
						Log.d("NorvoNia", "InAppManager: In-app key didn't contain a valid JSON object");
					}
					return null;
				}
				SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				JSONArray inapps;
				try {
					// A missing queue reads as an empty array. A stored string that doesn't parse
					// throws and is caught below, so nothing is written but the show step still
					// runs.
					inapps = new JSONArray(prefs.getString("inApp", "[]"));
					
					// Add the event triggered notification to the top of the queue
					if (eventTriggeredNotif != null) {
						if (inapps.length() > 0) {
							if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
								Log.d("NorvoNia", "InAppManager: Re-ordering existing in-app queue");
							}
							// The array is rebuilt so that the event-triggered entry comes first;
							// e.g. stored [A,B] with event E becomes [E,A,B], and an "o" of [C]
							// then yields [E,A,B,C].
							JSONArray tempInapps = new JSONArray();
							tempInapps.put(eventTriggeredNotif);
							for (int i = 0; i < inapps.length(); i ++) {
								tempInapps.put(inapps.get(i));
							}
							inapps = tempInapps;
							if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
								Log.d("NorvoNia", "InAppManager: Re-ordering completed successfully");
							}
						} else {
							inapps.put(eventTriggeredNotif);
						}
					}
					
					if (otherInappNotifs != null && otherInappNotifs.length() > 0) {
						for (int i = 0; i < otherInappNotifs.length(); i ++) {
							try {
								// An entry of "o" that isn't an object is skipped on its own, and
								// the remaining entries are still queued.
								JSONObject inappNotif = otherInappNotifs.getJSONObject(i);
								inapps.put(inappNotif);
							} catch (JSONException e) {
								if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
									Log.d("NorvoNia", "InAppManager: Malformed inapp notification");
								}
							}
						}
					}
					editor.putString("inApp", inapps.toString()).commit();
					editor.commit();
				} catch (Throwable e) {
					if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
						Log.d("NorvoNia", "InAppManager: Failed to parse the in-app notifications properly");
						Log.d("NorvoNia", "InAppManager: Reason: " + e.getMessage());
						e.printStackTrace();
					}
				}
				
				// Runs even when merging failed, and it shows at most the head of whatever is
				// stored, so each response leads to at most one notification.
				showNotificationIfAvailable(context);
				
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * The head entry is removed from the stored queue once createAndShow returns, whether it was
	 * shown, discarded as invalid, or dropped for lack of a current activity. If the head isn't a
	 * JSON object, the exception is caught and the queue stays as stored.
	 */
	public static void showNotificationIfAvailable(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
		try {
			JSONArray inapps = new JSONArray(prefs.getString("inApp", "[]"));
			if (inapps.length() > 0) {
				createAndShow(context, getBundleFromJsonObject(inapps.getJSONObject(0)));
				JSONArray inappsUpdated = new JSONArray();
				for (int i = 1; i < inapps.length(); i ++) {
					inappsUpdated.put(inapps.get(i));
				}
				prefs.edit().putString("inApp", inappsUpdated.toString()).commit();
			}
		} catch (JSONException e) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
				Log.d("NorvoNia", "InAppManager: Couldn't parse JSON array string from prefs");
			}
		}
	}
	
	/**
	 * The bundle becomes the activity's extras, and the activity is started only through
	 * NorvoNiaAPI.currentActivity. With none set, the notification is lost and an error is logged
	 * when the debug level is above 1.
	 */
	private static void createAndShow(Context context, Bundle notif) {
		if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
			Log.d("NorvoNia", "Will show new notification shortly: " + notif.toString());
		}
		
		if (!validateNotifBundle(notif)) {
			if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
				Log.d("NorvoNia", "Notification was not formatted correctly. Discarding");
			}
			return;
		}
		
		Intent i = new Intent(context, InAppNotificationActivity.class);
		i.putExtras(notif);
		if (NorvoNiaAPI.currentActivity != null) {
			NorvoNiaAPI.currentActivity.startActivity(i);
		} else {
			if (NorvoNiaAPI.getDebugLevel() > 1) {
				Log.e("NorvoNia", "InAppManager: Please verify the integration of your app. It does not support in-app notifications yet.");
			}
		}
	}
	
	/**
	 * Requires an Integer in xdp or xp and an Integer in ydp or yp. It also requires Booleans dk
	 * and sc, a String html, and a non-empty String pos starting with t, l, b, c or r.
	 */
	private static boolean validateNotifBundle(Bundle notif) {
		// Type checks are exact class matches, so a coordinate such as 50.5, which arrives from
		// JSON as a Double, fails, while a pos of "top" or "center" passes.
		return (isKeyValid(notif, "xdp", Integer.class) || isKeyValid(notif, "xp", Integer.class)) &&
				(isKeyValid(notif, "ydp", Integer.class) || isKeyValid(notif, "yp", Integer.class)) &&
				isKeyValid(notif, "dk", Boolean.class) &&
				isKeyValid(notif, "sc", Boolean.class) &&
				isKeyValid(notif, "html", String.class) &&
				isKeyValid(notif, "pos", String.class) &&
				!notif.getString("pos").isEmpty() &&
				(notif.getString("pos").charAt(0) == 't' ||
					notif.getString("pos").charAt(0) == 'l' ||
					notif.getString("pos").charAt(0) == 'b' ||
					notif.getString("pos").charAt(0) == 'c' ||
					notif.getString("pos").charAt(0) == 'r');
	}
	
	private static boolean isKeyValid(Bundle b, String key, Class<?> clazz) {
		// equals on the runtime class accepts no subclass or wider numeric type.
		return b.containsKey(key) && b.get(key).getClass().equals(clazz);
	}
	
	/**
	 * Copies each string, number or boolean value into the Bundle by its runtime type, while
	 * arrays and JSON nulls are dropped. A nested object is flattened into the same Bundle, so
	 * same-named keys overwrite one another depending on iteration order; e.g.
	 * {"pos":"t","o":{"pos":"b"}} keeps whichever pos is copied last.
	 */
	private static Bundle getBundleFromJsonObject(JSONObject notif) {
		Bundle b = new Bundle();
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = notif.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				Object value = notif.get(key);
				if (value instanceof String) b.putString(key, (String)value);
				else if (value instanceof Character) b.putChar(key, (Character)value);
				else if (value instanceof Integer) b.putInt(key, (Integer)value);
				else if (value instanceof Float) b.putFloat(key, (Float)value);
				else if (value instanceof Double) b.putDouble(key, (Double)value);
				else if (value instanceof Long) b.putLong(key, (Long)value);
				else if (value instanceof Boolean) b.putBoolean(key, (Boolean)value);
				else if (value instanceof JSONObject) b.putAll(getBundleFromJsonObject((JSONObject)value));
			} catch (JSONException e) {
				if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
					Log.d("NorvoNia", "InAppManager: Key had foreign object. Discarding");
				}
			}
		}
		return b;
	}
}
