/*
 * Sends user settings through UserDetailsApi and UserHomeApi and reads them back from the server's
 * per-token settings and stored user. Without a signed-in user, setRegistrationID creates dummy
 * tokens in prefs and later calls use them. With a user, each setter's value is checked under its
 * server key, including the 1/0 flags that booleans become. Calls made after closePlainHttp must
 * still reach the server over https, and setters fail when prefs hold no token.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserDetailsApi and UserHomeApi. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsApiTest extends ServerTestBase {

	@Test
	public void registrationIdWithoutUserStoresDummyTokens() throws Exception {
		// No user has signed up, so the registration id is sent under new dummy tokens kept in
		// prefs as "user_dummy_token_new" and "user_dummy_token_old".
		UserDetailsApi.setRegistrationID(context, "gcm-1");

		String dummy = prefs.getString("user_dummy_token_new", "");
		// The two dummy tokens resolve to the same stored user, and the device id lands under
		// "deviceid". setAppVersion then writes to that dummy user too.
		assertSame(server.user(dummy), server.user(prefs.getString("user_dummy_token_old", "")));
		assertEquals("gcm-1", server.settings(dummy).getString("deviceid"));
		assertTrue(UserDetailsApi.setAppVersion(context, "2.1"));
		assertEquals("2.1", server.settings(dummy).getString("appversion"));
	}

	@Test
	public void settingsAreRecordedAndChangeTheUser() throws Exception {
		User user = signUp("9000000002", "Meena");

		UserDetailsApi.setRegistrationID(context, "gcm-2");
		assertTrue(UserDetailsApi.setUserLocation(context, "Pune", "India"));
		assertTrue(UserDetailsApi.setColorCode(context, "50", "ff0000", "1"));
		assertTrue(UserHomeApi.setUserDemographic(context, 2, 25));
		assertTrue(UserHomeApi.updateUserName(context, "Meena K"));
		assertTrue(UserHomeApi.setFacebookCredentials(user.getToken(), "fb7", "fb-token", true));
		assertTrue(UserHomeApi.setTwitterCredentials(context, "tw7", "tw-token", "tw-secret", false));
		assertTrue(UserHomeApi.setPushSettings(context, new PushSettings(true, false, true)));
		assertTrue(UserHomeApi.setUserFeedback(context, "Nice app"));

		JSONObject settings = server.settings(user.getToken());
		// For a signed-in user the registration id lands under "androidid", not the "deviceid" key
		// used for dummy users.
		assertEquals("gcm-2", settings.getString("androidid"));
		assertEquals("Pune/India", settings.getString("city") + "/" + settings.getString("country"));
		assertEquals("ff0000", settings.getString("color"));
		// The boolean arguments arrive as "1" and "0": true for Facebook gives "fa" = 1, false for
		// Twitter gives "tw" = 0.
		assertEquals("fb7 1", settings.getString("fbid") + " " + settings.getString("fa"));
		assertEquals("tw-secret 0", settings.getString("twstoken") + " " + settings.getString("tw"));
		assertEquals("Nice app", settings.getString("feedback"));
		JSONObject stored = server.user(user.getToken());
		assertEquals("Meena K", stored.getString("Name"));
		assertEquals("2 25", stored.getString("Gender") + " " + stored.getString("DOB"));
		// The three push flags (true, false, true) are stored as "1", "0", "1" in IsUpdates,
		// IsQuizzes and IsAll.
		assertEquals("101", stored.getString("IsUpdates") + stored.getString("IsQuizzes") + stored.getString("IsAll"));
		// A message sent after the rename carries the new name, showing the server uses the
		// updated user.
		assertEquals("Meena K", ChatRoomApi.sendMessage(context, "50", new Message("hi"), 1, 2).getUserName());
	}

	@Test
	public void tokenAndSocialCredentialsGoOverHttps() throws Exception {
		User user = signUp("9000000003", "Ravi");
		// From here only https reaches the server, so each value read back below proves its call
		// went over https.
		closePlainHttp();

		UserDetailsApi.setRegistrationID(context, "gcm-3");
		assertTrue(UserDetailsApi.setUserLocation(context, "Pune", "India"));
		assertTrue(UserHomeApi.setFacebookCredentials(user.getToken(), "fb8", "fb-token", true));
		assertTrue(UserHomeApi.setTwitterCredentials(context, "tw8", "tw-token", "tw-secret", true));
		JSONObject settings = server.settings(user.getToken());
		assertEquals("gcm-3 fb-token tw-secret", settings.getString("androidid") + " " + settings.getString("fbtoken") + " " + settings.getString("twstoken"));
	}

	@Test
	public void settingsWithoutTokenFail() {
		// No token has been stored in this test, so both setters report failure.
		assertFalse(UserDetailsApi.setUserLocation(context, "Pune", "India"));
		assertFalse(UserHomeApi.updateUserName(context, "Nobody"));
	}
}
