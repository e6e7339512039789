/*
 * Builds a list of AppNotification beans from the "data" array of a response.
 * parseUserNotificationsData walks the array, builds each entry through
 * getUserNotificationFronJson and keeps the non-null ones. Both methods split the media path of a
 * type-3 notification into a media path and a thumbnail. Any exception stops the walk, and the
 * notifications collected so far are returned.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationApi {
	private static final String TAG = "NotificationApi::";

	public static ArrayList<AppNotification> parseUserNotificationsData(JSONObject jsonRes) {
		ArrayList<AppNotification> arrNotifications = new ArrayList<AppNotification>();
		try {
			if(jsonRes!=null) {
				// getJSONArray throws when "data" is missing, which lands in the catch and yields
				// an empty list.
				JSONArray arrJson = jsonRes.getJSONArray("data");
				if(arrJson!=null) {
					for(int i=0;i<arrJson.length();i++) {
						JSONObject jsonNotification = arrJson.getJSONObject(i);
						AppNotification notification = getUserNotificationFronJson(jsonNotification);
						if(notification!=null) {
							// Type 3 carries the media path and the thumbnail joined by a separator
							if(notification.getType()==3) {
								String strPath = notification.getMediaPath();
								if(!Util.isEmptyString(strPath)) {
									int index = notification.getMediaPath().indexOf("#$URL:");
									if(index!=-1) {
										notification.setMediaPath(strPath.substring(0, index));
										notification.setThumbnail(strPath.substring(index+"#$URL:".length()));
									}
								}
							}
							// Notifications of every type are kept, in the order the array gives
							// them.
							arrNotifications.add(notification);
						}
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG,e);
		}
		return arrNotifications;
	}

	public static AppNotification getUserNotificationFronJson(JSONObject jsonNotification) {
		AppNotification notification = null;
		// This method has no catch of its own, so a failure in the helpers propagates to the
		// caller, where the catch in parseUserNotificationsData ends the loop.
		if(jsonNotification!=null) {
			notification = new AppNotification(
					Util.getValidString(Util.getJsonString(jsonNotification, "NotId")),
					Util.parseInt(Util.getJsonString(jsonNotification, "FeedType")),
					Util.getValidString(Util.getJsonString(jsonNotification, "Description")),
					Util.getValidString(Util.getJsonString(jsonNotification, "DateTime")),
					Util.getValidString(Util.getJsonString(jsonNotification, "Url")),
					Util.getValidString(Util.getJsonString(jsonNotification, "Header")));
			// Type 3 carries the media path and the thumbnail joined by a separator
			if(notification.getType()==3) {
				String url = notification.getMediaPath();
				if(!Util.isEmptyString(url)) {
					// For "a.mp4#$URL:b.jpg" the media path becomes "a.mp4" and the thumbnail
					// "b.jpg". Without the marker, both values stay as the server sent them.
					int index = url.indexOf("#$URL:");
					if(index!=-1) {
						String mediaPath = url.substring(0, index);
						// The thumbnail starts after the full six-character marker, so it never
						// includes the separator itself.
						String thumbnail = url.substring(index+"#$URL:".length());
						notification.setMediaPath(mediaPath);
						notification.setThumbnail(thumbnail);
					}
				}
			}
		}
		return notification;
	}
}
