// Stand-in for the simple-fb (sromku) class com.sromku.simple.fb.SimpleFacebook (not available
// here). Sign-in answers with the profile a run or test supplied through setStandInProfile; with
// none, the login fails through the listener. Answers are posted on the main looper, as the real
// login returns after its own dialog.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.UUID;

public class SimpleFacebook {
	private static SimpleFacebook instance = null;
	private static SimpleFacebookConfiguration configuration = null;
	private static Profile standInProfile = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SimpleFacebook() {}

	/**
	 * Test/run hook: the Facebook user the next logins answer with; null makes them fail.
	 */
	public static void setStandInProfile(Profile profile) {
		standInProfile = profile;
	}

	/**
	 * The configuration is stored but never read in this stub, unlike simple-fb, which takes its
	 * app id and permissions from it.
	 */
	public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
		configuration = simpleFacebookConfiguration;
	}

	/**
	 * The activity is ignored in this stub, unlike simple-fb, which keeps it to run its login.
	 */
	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	/**
	 * Opens a session with a fresh access token when a profile was supplied.
	 */
	public void login(final OnLoginListener onLoginListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (standInProfile == null) {
					onLoginListener.onFail("No Facebook profile supplied to the stand-in");
					return;
				}
				Session.open("standin-fb-" + UUID.randomUUID().toString());
				onLoginListener.onLogin();
			}
		});
	}

	public void getProfile(final OnProfileListener onProfileListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Session.getActiveSession() == null || standInProfile == null) {
					onProfileListener.onFail("Not logged in");
					return;
				}
				onProfileListener.onComplete(standInProfile);
			}
		});
	}

	public Session getSession() {
		return Session.getActiveSession();
	}

	/**
	 * No Facebook dialog is ever started, so there is no result to take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
