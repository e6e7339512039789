/*
 * Shared set-up for the api and screen tests. A fresh ReplacementServer with one active program
 * (id "5", schedule "50") is started for every test and stopped after it. Tests sign users up
 * through the app's own RegisterApi and then write the tokens into the same preferences the app
 * reads, so later api calls run as that user. await drives the main looper while polling for a
 * condition, and the remaining helpers fetch JSON, write temp files and download images through
 * the app's own code.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;

import com.example.backend.ReplacementServer;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the replacement server for each test; users sign up through the app's own RegisterApi. */
public abstract class ServerTestBase {
	protected ReplacementServer server;
	protected Application context;
	protected SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// Started before every test and stopped in stopServer, so no data carries over between
		// tests.
		server = ReplacementServer.start();
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
		// The program every test can rely on: id "5", schedule "50", named "Quiz Show" and active.
		server.addProgram(new JSONObject("{\"ProId\":\"5\",\"ScheduleId\":\"50\",\"ProName\":\"Quiz Show\",\"IsActive\":\"1\"}"));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Idles the main looper (background work posts its results there) until the check answers neither null
	 * nor false, and returns that answer; fails after about 20 s.
	 */
	protected static <T> T await(String what, Callable<T> check) throws Exception {
		// The 1000 rounds with a 20 ms sleep bound the wait at about 20 s plus the time spent
		// idling.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			// Both null and Boolean.FALSE mean "not yet", so a check can return either a value to
			// hand back or a condition.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("never: " + what);
	}

	/** The next intent the activity started, parcelled as Android delivers it (extras are copies). */
	protected static Intent nextStarted(Activity activity) throws Exception {
		Intent intent = await("an activity started by " + activity, () -> shadowOf(activity).getNextStartedActivity());
		// Writing the intent to a parcel and reading it back gives the receiver copies of the
		// extras, not the objects the activity put in.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return delivered;
	}

	/** Mobile sign-up as Register does it: code, registration, then the tokens into prefs. */
	protected User signUp(String mobile, String name) {
		// The verification code must be requested first; without it registerUser returns null.
		assertNotNull(RegisterApi.getVerificationCode(mobile));
		User user = RegisterApi.registerUser(context, mobile, name, name + "@mail.example", null);
		signIn(user);
		return user;
	}

	protected void signIn(User user) {
		// commit writes synchronously, so the very next api call already reads the new tokens.
		// Calling it again replaces the previous user.
		prefs.edit().putString("user_token", user.getToken()).putString("user_token_old", user.getTokenOld()).commit();
	}

	/** Points the JVM's plain-http proxy at a closed port: from here on only https requests reach the server. */
	protected static void closePlainHttp() {
		// Port 1 is left set in the JVM's system properties; this method does nothing to undo it.
		System.setProperty("http.proxyPort", "1");
	}

	protected static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/** GET through the app's Util, for the parse-only api methods. */
	protected static JSONObject fetch(String url) throws Exception {
		return new JSONObject(Util.getResponse(url));
	}

	protected static File file(byte[] data) throws Exception {
		File file = File.createTempFile("img", ".jpg");
		Files.write(file.toPath(), data);
		return file;
	}

	protected static byte[] download(String url) throws Exception {
		File file = File.createTempFile("download", ".jpg");
		// downloadImage reports success as a boolean. On false the helper returns null instead of
		// the empty temp file.
		return RegisterApi.downloadImage(url, file.getPath()) ? Files.readAllBytes(file.toPath()) : null;
	}
}
