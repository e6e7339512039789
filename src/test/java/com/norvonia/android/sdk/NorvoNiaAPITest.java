package com.norvonia.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.backend.ReplacementServer;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.quadator.app.TrackedActionBarActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK as the app's tracked screens drive it, against the replacement's track endpoint. */
@RunWith(RobolectricTestRunner.class)
public class NorvoNiaAPITest {

	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
		// The SDK is a process-wide singleton; each test starts as a fresh process would.
		for (Field field : new Field[] { NorvoNiaAPI.class.getDeclaredField("ourInstance"),
				QueueManager.class.getDeclaredField("sendRunnable") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		NorvoNiaAPI.currentActivity = null;
		NorvoNiaAPI.activityCount = 0;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Idles the main looper until the server has an item for which the check holds. */
	private JSONObject awaitTracked(String key, String value) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			JSONArray events = server.trackedEvents();
			for (int j = 0; j < events.length(); j++) {
				JSONObject event = events.getJSONObject(j);
				if (value.equals(event.optString(key))) {
					return event;
				}
			}
			Thread.sleep(20);
		}
		fail("server never got " + key + "=" + value + ": " + server.trackedEvents());
		return null;
	}

	@Test
	public void trackedScreenSendsSessionAndAppLaunchedAndKeepsCheckIn() throws Exception {
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		JSONObject launched = awaitTracked("evtName", "App Launched");
		assertFalse(launched.getString("session").isEmpty());
		assertEquals("event", launched.getString("type"));
		assertEquals("TrackedActionBarActivity", awaitTracked("type", "page").getString("page").replaceAll(".*\\.", ""));
		assertTrue(NorvoNiaAPI.isAppForeground());
		assertTrue(app.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE).getBoolean("checkInApp", false));

		screen.pause();
		assertFalse(NorvoNiaAPI.isAppForeground());
		assertFalse(app.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE).getBoolean("checkInApp", true));
	}

	@Test
	public void pushOpenExtrasBecomeANotificationEvent() throws Exception {
		Intent fromPush = new Intent(app, TrackedActionBarActivity.class)
				.putExtra(NorvoNiaAPI.NOTIFICATION_TAG, "true").putExtra("wzrk_id", "n42");
		Robolectric.buildActivity(TrackedActionBarActivity.class, fromPush).setup();
		JSONObject clicked = awaitTracked("evtName", "Notification Clicked");
		assertEquals("n42", clicked.getJSONObject("evtData").getString("wzrk_id"));
	}

	@Test
	public void profilePushReachesTheServer() throws Exception {
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("Name", "Ann");
		NorvoNiaAPI.getInstance(app).profile.push(profile);
		JSONObject sent = null;
		for (int i = 0; i < 1000 && sent == null; i++) {
			for (int j = 0; j < server.trackedEvents().length(); j++) {
				JSONObject item = server.trackedEvents().getJSONObject(j);
				if ("Ann".equals(item.optJSONObject("profile") == null ? null : item.getJSONObject("profile").optString("Name"))) {
					sent = item;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(server.trackedEvents().toString(), sent);
		assertEquals("profile", sent.getString("type"));
	}

	@Test
	public void inAppMessageFromTheServerOpensItsActivity() throws Exception {
		server.queueInApp(new JSONObject().put("xdp", 300).put("ydp", 200).put("dk", true).put("sc", true)
				.put("html", "<p>Vote now</p>").put("pos", "c"));
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		Intent shown = null;
		for (int i = 0; i < 1000 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shown = shadowOf(screen.get()).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("no in-app activity started", shown);
		assertEquals(InAppNotificationActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("<p>Vote now</p>", shown.getStringExtra("html"));
		Robolectric.buildActivity(InAppNotificationActivity.class, shown).setup();
	}

	@Test
	public void installReferrerBroadcastSendsTheCampaign() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Demail%26wzrk_medium%3Demail"));
		JSONObject referrer = awaitTracked("type", "page").getJSONObject("referrer");
		assertEquals("news", referrer.getString("us"));
		assertEquals("email", referrer.getString("um"));
		assertEquals("email", referrer.getString("wm"));
	}

	@Test
	public void manifestMetaDataIsReadAndMissingOnesThrow() throws Exception {
		assertEquals("QUADATOR-ACCOUNT", ManifestMetaData.getMetaData(app, "NORVONIA_ACCOUNT_ID"));
		try {
			ManifestMetaData.getMetaData(app, "NORVONIA_MISSING");
			fail();
		} catch (NorvoNiaMetaDataNotFoundException expected) {
		}
	}
}
