// Stand-in for the Facebook SDK class com.facebook.Session (not available here). There is no
// active session until the sign-in stand-in (SimpleFacebook) or a test opens one with open().
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	private static Session activeSession = null;

	private final String accessToken;

	private Session(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Test/run hook: opens a session with the given access token and makes it the active one.
	 */
	public static Session open(String accessToken) {
		activeSession = new Session(accessToken);
		return activeSession;
	}

	/**
	 * Test/run hook: closes the active session.
	 */
	public static void close() {
		activeSession = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * No Facebook dialog is ever started, so there is no result to take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Always false here, while the SDK's Session handles a matching login result and returns
		// true.
		return false;
	}
}
