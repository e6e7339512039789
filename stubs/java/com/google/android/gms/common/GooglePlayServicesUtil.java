// Stand-in for the Play services class com.google.android.gms.common.GooglePlayServicesUtil (not
// available here): the stand-ins are always there, so Play services count as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
