/*
 * Drives the analytics SDK through real tracked screens under Robolectric and checks what reaches
 * the test server's track endpoint. Before each test, resetSdk clears the singleton, its send
 * runnable and the static activity bookkeeping, so no queued state carries over from an earlier
 * test. awaitTracked scans the server's tracked items for the first one a predicate accepts. Most
 * tests launch TrackedActionBarActivity and then wait on that. The tests cover session and page
 * events, push-open extras, profile pushes, the in-app message queue kept in shared preferences,
 * deep-link and install-referrer campaigns, and manifest metadata lookup.
 */
package com.norvonia.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.quadator.app.TrackedActionBarActivity;
import com.synoto.icouch.api.ServerTestBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK as the app's tracked screens drive it, against the replacement's track endpoint. */
@RunWith(RobolectricTestRunner.class)
public class NorvoNiaAPITest extends ServerTestBase {

	/**
	 * Both fields are private statics, hence reflection. Nulling only the instance would leave the
	 * old QueueManager send runnable in place for the next test.
	 */
	@Before
	public void resetSdk() throws Exception {
		// The SDK is a process-wide singleton; each test starts as a fresh process would.
		for (Field field : new Field[] { NorvoNiaAPI.class.getDeclaredField("ourInstance"),
				QueueManager.class.getDeclaredField("sendRunnable") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// Zero activities and no current activity, as in a process where no screen has been
		// created yet.
		NorvoNiaAPI.currentActivity = null;
		NorvoNiaAPI.activityCount = 0;
	}

	/** Idles the main looper until the server has an item that matches, which it returns. */
	private JSONObject awaitTracked(String what, Predicate<JSONObject> match) throws Exception {
		// The lambda returns null while nothing matches, which keeps the wait going. The first
		// match in the server's order wins, so a later duplicate is never the one returned.
		return await("the server to get " + what, () -> {
			JSONArray events = server.trackedEvents();
			for (int j = 0; j < events.length(); j++) {
				if (match.test(events.getJSONObject(j))) {
					return events.getJSONObject(j);
				}
			}
			return null;
		});
	}

	private JSONObject awaitTracked(String key, String value) throws Exception {
		// The description passed on reads as key=value, for example evtName=App Launched. An item
		// that lacks the key never matches a non-empty value.
		return awaitTracked(key + "=" + value, event -> value.equals(event.optString(key)));
	}

	@Test
	public void trackedScreenSendsSessionAndAppLaunchedAndKeepsCheckIn() throws Exception {
		// Robolectric's setup runs create, start and resume. After that the server must hold an
		// App Launched event that carries a session.
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		JSONObject launched = awaitTracked("evtName", "App Launched");
		assertFalse(launched.getString("session").isEmpty());
		assertEquals("event", launched.getString("type"));
		// The page value may carry a package prefix. The greedy regex drops everything up to the
		// last dot, so com.quadator.app.TrackedActionBarActivity becomes TrackedActionBarActivity.
		assertEquals("TrackedActionBarActivity", awaitTracked("type", "page").getString("page").replaceAll(".*\\.", ""));
		assertTrue(NorvoNiaAPI.isAppForeground());
		assertTrue(prefs.getBoolean("checkInApp", false));

		// Pausing the only screen must turn foreground off and clear checkInApp. The getBoolean
		// default of true makes a missing key fail this check as well.
		screen.pause();
		assertFalse(NorvoNiaAPI.isAppForeground());
		assertFalse(prefs.getBoolean("checkInApp", true));
	}

	@Test
	public void pushOpenExtrasBecomeANotificationEvent() throws Exception {
		// The notification tag extra marks the launch as opened from a push. The wzrk_id value
		// must come back inside evtData of the Notification Clicked event.
		Intent fromPush = new Intent(context, TrackedActionBarActivity.class)
				.putExtra(NorvoNiaAPI.NOTIFICATION_TAG, "true").putExtra("wzrk_id", "n42");
		Robolectric.buildActivity(TrackedActionBarActivity.class, fromPush).setup();
		JSONObject clicked = awaitTracked("evtName", "Notification Clicked");
		assertEquals("n42", clicked.getJSONObject("evtData").getString("wzrk_id"));
	}

	@Test
	public void profilePushReachesTheServer() throws Exception {
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("Name", "Ann");
		NorvoNiaAPI.getInstance(context).profile.push(profile);
		// Matches on the nested profile object's Name field, because a profile push has no evtName
		// to match on; its type is checked afterwards.
		JSONObject sent = awaitTracked("Ann's profile",
				item -> item.optJSONObject("profile") != null && "Ann".equals(item.optJSONObject("profile").optString("Name")));
		assertEquals("profile", sent.getString("type"));
	}

	@Test
	public void inAppMessagesOfOneAnswerOpenTheirActivityInTurn() throws Exception {
		for (String html : new String[] { "<p>Vote now</p>", "<p>Quiz at nine</p>" }) {
			// Both messages are queued before the screen opens, so a single track answer delivers
			// them together.
			server.queueInApp(new JSONObject().put("xdp", 300).put("ydp", 200).put("dk", true).put("sc", true)
					.put("html", html).put("pos", "c"));
		}
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		Intent shown = nextStarted(screen.get());
		assertEquals(InAppNotificationActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("<p>Vote now</p>", shown.getStringExtra("html"));
		// Only the first message is started. The second stays queued while the first covers the
		// screen.
		assertNull(shadowOf(screen.get()).getNextStartedActivity());

		// As Android does: the message covers the screen, the user closes it, the screen resumes.
		screen.pause();
		// Closing the message activity with back and then resuming the screen is what lets the
		// next queued message start.
		Robolectric.buildActivity(InAppNotificationActivity.class, shown).setup().get().onBackPressed();
		screen.resume();
		Intent next = nextStarted(screen.get());
		assertEquals(InAppNotificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("<p>Quiz at nine</p>", next.getStringExtra("html"));
	}

	private static JSONObject inApp(String html, String pos) throws Exception {
		return new JSONObject().put("xdp", 300).put("ydp", 200).put("dk", true).put("sc", true).put("html", html).put("pos", pos);
	}

	@Test
	public void inAppAnswerWithOnlyTheListOrOnlyTheTriggeredMessageShowsIt() throws Exception {
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		// As CommsManager hands on a track answer.
		InAppManager.processResponse(new JSONObject().put("inApp", new JSONObject()
				.put("o", new JSONArray().put(inApp("<p>Vote now</p>", "c")))), context);
		// An answer holding only the o list shows its entry. A later answer holding only a single
		// t object shows that one. Both are fed in directly, without a server round trip.
		assertEquals("<p>Vote now</p>", nextStarted(screen.get()).getStringExtra("html"));
		InAppManager.processResponse(new JSONObject().put("inApp", new JSONObject()
				.put("t", inApp("<p>Quiz at nine</p>", "b"))), context);
		assertEquals("<p>Quiz at nine</p>", nextStarted(screen.get()).getStringExtra("html"));
	}

	@Test
	public void inAppMessageWithAnEmptyPositionIsDroppedAndTheNextShows() throws Exception {
		server.queueInApp(inApp("<p>Vote now</p>", ""));
		server.queueInApp(inApp("<p>Quiz at nine</p>", "c"));
		ActivityController<TrackedActionBarActivity> screen = Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		// The in-app queue is a JSON array string stored under inApp in the NorvoNia preferences.
		// A length of one means the empty-position message was removed and the other one kept.
		await("the empty-position message dropped from the queue",
				() -> new JSONArray(context.getSharedPreferences("NorvoNia", 0).getString("inApp", "[]")).length() == 1);
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		// Nothing is started on the first resume. A pause and a resume are needed before the
		// remaining message is shown.
		screen.pause().resume();
		assertEquals("<p>Quiz at nine</p>", nextStarted(screen.get()).getStringExtra("html"));
	}

	@Test
	public void deepLinkCampaignPushedAfterFiveSecondsIsNotSentAgainByTheNextScreen() throws Exception {
		NorvoNiaAPI.getInstance(context).pushDeepLink(Uri.parse("icouch://open?utm_source=news"));
		// Moves the main looper clock five seconds ahead, so the delayed campaign push runs before
		// any screen exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		awaitTracked("the deep link's campaign", item -> item.has("referrer"));
		Robolectric.buildActivity(TrackedActionBarActivity.class).setup();
		awaitTracked("the screen's page", item -> item.has("page"));
		// Counts every tracked item that carries a referrer. Exactly one means the screen's page
		// event did not send the campaign a second time.
		int campaigns = 0;
		for (int i = 0; i < server.trackedEvents().length(); i++) {
			campaigns += server.trackedEvents().getJSONObject(i).has("referrer") ? 1 : 0;
		}
		assertEquals(1, campaigns);
	}

	@Test
	public void installReferrerWithABadEscapeIsDropped() throws Exception {
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source=news&utm_campaign=50%off"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.trackedEvents().length());
	}

	@Test
	public void installReferrerBroadcastSendsTheCampaign() throws Exception {
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Demail%26wzrk_medium%3Demail"));
		JSONObject referrer = awaitTracked("type", "page").getJSONObject("referrer");
		assertEquals("news", referrer.getString("us"));
		assertEquals("email", referrer.getString("um"));
		assertEquals("email", referrer.getString("wm"));
	}

	@Test
	public void manifestMetaDataIsReadAndMissingOnesThrow() throws Exception {
		assertEquals("QUADATOR-ACCOUNT", ManifestMetaData.getMetaData(context, "NORVONIA_ACCOUNT_ID"));
		// A missing key must throw NorvoNiaMetaDataNotFoundException. fail catches the case where
		// a value is returned instead.
		try {
			ManifestMetaData.getMetaData(context, "NORVONIA_MISSING");
			fail();
		} catch (NorvoNiaMetaDataNotFoundException expected) {
		}
	}
}
