// Stand-in for the Play services class com.google.android.gms.gcm.GoogleCloudMessaging (not
// available here): register answers with an issued registration id, as the real call returns it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance = null;
	private String registrationId = null;

	private GoogleCloudMessaging() {}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String senderId) throws IOException {
		// The id is made locally in this stub, so the call never blocks or throws, unlike the real
		// one, which goes over the network.
		if (registrationId == null) {
			registrationId = "standin-gcm-" + UUID.randomUUID().toString();
		}
		return registrationId;
	}
}
