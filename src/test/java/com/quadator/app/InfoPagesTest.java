/*
 * Builds each information page on its own with Robolectric, after setting up server data and
 * shared preferences. It checks the intents each page starts, the rows it shows and the state it
 * restores. clickAndNext clicks a view and returns the next activity that page started, so the
 * link checks compare the intent's action and data. Other tests wait on server-backed lists, read
 * an app-wide running flag by reflection, or restore a fragment from a saved-state bundle.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.fragment.FragmentNotificationDetail;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Help, about, contact, leaderboard and notification pages, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends ServerTestBase {

	private static Intent clickAndNext(Activity page, int id) {
		// Returns null when the click started nothing; callers dereference the result, so a
		// missing start fails the test with an exception.
		page.findViewById(id).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void helpOpensThePagesFromPrefsAndShowsOnlyTheTermsRowsThatAreSet() {
		// All three values are committed before the page is built, so the page has them when it
		// starts.
		prefs.edit().putString("fbPageUrl", "http://facebook.example/icouch").putString("twPageUrl", "http://twitter.example/icouch")
				.putString("contactEmail", "help@app.example").commit();
		HomeHelp page = Robolectric.buildActivity(HomeHelp.class).setup().get();

		Intent fb = clickAndNext(page, R.id.img_fb);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("http://facebook.example/icouch", fb.getDataString());
		assertEquals("http://twitter.example/icouch", clickAndNext(page, R.id.img_tw).getDataString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_terms_email).getVisibility());
		// Only the suffix is checked: the address follows a space after a leading label.
		assertTrue(text(page.getWindow().getDecorView(), R.id.txt_terms_email).endsWith(" help@app.example"));
		// No terms address is stored, so its row is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.ll_terms_url).getVisibility());
		// No ad preference is set, so the ad container is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.rl_admob_container_help).getVisibility());
	}

	@Test
	public void socialIconWithNoStoredAddressDoesNotCrash() {
		HomeHelp page = Robolectric.buildActivity(HomeHelp.class).setup().get();
		// checkActivities(true) makes a start with no resolving activity throw, so these clicks
		// with no stored address must not start an unresolvable intent.
		shadowOf(context).checkActivities(true);
		page.findViewById(R.id.img_fb).performClick();
		page.findViewById(R.id.img_tw).performClick();
		assertFalse(page.isFinishing());
	}

	@Test
	public void appStaysRunningWhileOneTrackedPageOpensAnother() {
		ActivityController<HomeHelp> help = Robolectric.buildActivity(HomeHelp.class).setup();
		ActivityController<ZoomImageViewActivity> zoom = Robolectric.buildActivity(ZoomImageViewActivity.class).setup();
		// The order matters: the second page was started before the first one stops, so one
		// tracked page is still running and the flag stays true.
		help.pause().stop(); // the previous page stops after the next one has started
		// isAppRunning is a private field, so ReflectionHelpers reads it.
		assertTrue((Boolean) ReflectionHelpers.getField(AppContext.getInstance(), "isAppRunning"));
		zoom.pause().stop();
		// Once the last tracked page stops, the flag turns false.
		assertFalse((Boolean) ReflectionHelpers.getField(AppContext.getInstance(), "isAppRunning"));
	}

	@Test
	public void aboutLinkOpensTheAppSite() {
		AboutAppPage page = Robolectric.buildActivity(AboutAppPage.class).setup().get();
		Intent site = clickAndNext(page, R.id.txt_about2_2);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(page.getString(R.string.icouch_app_url), site.getDataString());
	}

	@Test
	public void enabledBannerWithNoAdServedHidesItsContainer() throws Exception {
		// Enabled, with type 2 and an id, the page puts a banner view as the container's first
		// child.
		prefs.edit().putBoolean("isAdBannerEnabledPage", true).putInt("bottomPageAdBannerType", 2)
				.putString("bottomPageAdBannerId", "page-bottom").commit();
		AboutAppPage page = Robolectric.buildActivity(AboutAppPage.class).setup().get();
		RelativeLayout container = (RelativeLayout) page.findViewById(R.id.rl_admob_container_app_about_page);
		assertTrue(container.getChildAt(0) instanceof AdtechBannerView);
		// The container is expected to hide once no ad is served.
		await("banner hidden", () -> container.getVisibility() == View.GONE);
	}

	@Test
	public void contactFormSendsTheMessageAsFeedback() throws Exception {
		User user = signUp("9800000001", "Ann");
		ContactUsPage page = Robolectric.buildActivity(ContactUsPage.class).setup().get();
		EditText edit = (EditText) page.findViewById(R.id.edit_feedback);
		// The leading and trailing spaces are deliberate; the stored feedback must be trimmed.
		edit.setText("  Please add more quizzes ");
		page.findViewById(R.id.btn_send_feedback).performClick();

		await("feedback toast", () -> "Your feedback is submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
		// Checked in the server's settings for this user's token, not on screen.
		assertEquals("Please add more quizzes", server.settings(user.getToken()).getString("feedback"));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void leaderboardRanksUsersByActivityAndMarksMine() throws Exception {
		signUp("9800000002", "Bea");
		// The first user sends two messages and the second user one, so the expected ranking by
		// chats is 2, then 1.
		ChatRoomApi.sendMessage(context, "50", new Message("hello"), 1, 2);
		ChatRoomApi.sendMessage(context, "50", new Message("again"), 1, 2);
		signUp("9800000001", "Ann");
		ChatRoomApi.sendMessage(context, "50", new Message("hi"), 1, 2);

		LeaderboardPage page = Robolectric.buildActivity(LeaderboardPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_leaderboard);
		// Three children: a header row and two user rows.
		await("rows shown", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);

		View header = list.getChildAt(0), bea = list.getChildAt(1), ann = list.getChildAt(2);
		// The columns are joined with spaces; the header's fourth column is quiz answers, which
		// the user rows below do not check.
		assertEquals("# Name Chats Quiz answers", text(header, R.id.txt_leaderboard_col1) + " " + text(header, R.id.txt_leaderboard_col2)
				+ " " + text(header, R.id.txt_leaderboard_col3) + " " + text(header, R.id.txt_leaderboard_col4));
		assertEquals("1 Bea 2", text(bea, R.id.txt_leaderboard_col1) + " " + text(bea, R.id.txt_leaderboard_col2) + " " + text(bea, R.id.txt_leaderboard_col3));
		assertEquals("2 Ann 1", text(ann, R.id.txt_leaderboard_col1) + " " + text(ann, R.id.txt_leaderboard_col2) + " " + text(ann, R.id.txt_leaderboard_col3));
		// the signed-in user's row carries the highlight drawable, the others a plain colour
		assertTrue(ann.findViewById(R.id.ll_parent).getBackground() instanceof BitmapDrawable);
		assertFalse(bea.findViewById(R.id.ll_parent).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void notificationsListOpensTheDetailAndItsImageZooms() throws Exception {
		// Type 1 carries text only, while type 2 also carries an image Url.
		server.addNotification(new JSONObject().put("NotId", "1").put("FeedType", "1").put("Description", "Show starts at 9")
				.put("DateTime", "Today 20:00"));
		server.addNotification(new JSONObject().put("NotId", "2").put("FeedType", "2").put("Description", "Backstage photo")
				.put("DateTime", "Today 20:30").put("Url", "img/notify/2.jpg"));
		// The image bytes come from the app's own drawable, so the server returns a real image for
		// that path.
		server.putImage("img/notify/2.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/default_prog_img.png")));

		NotificationsPage page = Robolectric.buildActivity(NotificationsPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_notifications);
		await("list shown", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
		assertEquals("Show starts at 9", text(list.getChildAt(0), R.id.txt_message));
		assertEquals("Today 20:30", text(list.getChildAt(1), R.id.txt_time));

		// Clicking position 1 opens the detail of the notification with an image.
		list.performItemClick(list.getChildAt(1), 1, 1);
		await("detail shown", () -> page.findViewById(R.id.txt_notification_details) != null);
		assertEquals("Backstage photo", text(page.getWindow().getDecorView(), R.id.txt_notification_details));
		Intent zoom = clickAndNext(page, R.id.rl_notification_image);
		assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom extra holds the full address: the media host joined with the stored relative
		// path.
		assertEquals("http://media.example/img/notify/2.jpg", zoom.getStringExtra("image"));

		// Back pops the detail, and the list must return with both rows.
		page.onBackPressed();
		await("list back", () -> page.findViewById(R.id.lv_notifications) != null
				&& ((ListView) page.findViewById(R.id.lv_notifications)).getChildCount() == 2);
	}

	@Test
	public void aNotificationDetailKeepsItsContentAfterARestart() throws Exception {
		ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class).setup();
		// The detail fragment is added directly, with a notification built in the test and no
		// server data.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentNotificationDetail
				.newInstance(new AppNotification("1", 1, "Show starts at 9", "Today 20:00", "", ""))).commitNow();
		Bundle saved = new Bundle(); // the process ends; a new one starts the screen from its saved state
		controller.saveInstanceState(saved);
		// setup(saved) creates a new activity from the bundle, so the fragment and its content can
		// only come from the saved state.
		View restored = Robolectric.buildActivity(ActionBarActivity.class).setup(saved).get().getWindow().getDecorView();
		assertEquals("Show starts at 9", text(restored, R.id.txt_notification_details));
		assertEquals("Today 20:00", text(restored, R.id.txt_notification_timing));
	}
}
