// Stand-in for the Play services class com.google.android.gms.common.ConnectionResult (not
// available here).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
