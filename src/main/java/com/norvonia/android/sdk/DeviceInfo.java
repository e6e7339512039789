/*
 * Checks permissions, manages the per-install device ID and reads the app icon id. The ID is
 * created once by updateDeviceIdIfRequired and kept in the same "NorvoNia" preferences file that
 * QueueManager uses; getDeviceID reads it back for every queued item.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.util.UUID;

final class DeviceInfo {
	private static final String DEVICE_ID_TAG = "deviceId";

	private DeviceInfo() {}

	/**
	 * Asked of the package manager, so a permission the app's manifest requests and holds passes.
	 */
	static void testPermission(Context context, String permission) throws NorvoNiaPermissionsNotSatisfied {
		// The check is made for this app's own package name.
		if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new NorvoNiaPermissionsNotSatisfied("Permission required: " + permission);
		}
	}

	/**
	 * Gives the install a random device ID, kept in the "NorvoNia" preferences, on first use.
	 */
	static void updateDeviceIdIfRequired(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
		if (prefs.getString(DEVICE_ID_TAG, null) == null) {
			// The ID is 32 hex characters (a UUID without dashes). commit writes synchronously, so
			// a getDeviceID that follows sees the new ID.
			prefs.edit().putString(DEVICE_ID_TAG, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	static String getDeviceID(Context context) {
		// Returns "" until updateDeviceIdIfRequired has run.
		return context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE).getString(DEVICE_ID_TAG, "");
	}

	static int getAppIconAsIntId(Context context) {
		// This is the icon resource id from the manifest's application entry; it is 0 when none is
		// set.
		return context.getApplicationInfo().icon;
	}
}
