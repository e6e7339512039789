/*
 * Reports whether the active network is connected; any failure while asking is logged and counts
 * as offline.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {

	private static final String TAG = "InternetConnectivity::";

	public static boolean isInternetConnected(Context context) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			// No active network gives null, which also means offline.
			return netInfo != null && netInfo.isConnected();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}
}
