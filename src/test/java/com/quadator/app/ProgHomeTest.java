/*
 * Builds the program screen for a fixed Quiz Show program (id 5, schedule 50) and checks its tabs,
 * its feeds list filtered to that program, feed replies and likes, the live item, and the about
 * page reached from the action bar. progHome() passes the program under the ChildData extra.
 * menuTap() performs an action-bar item and returns the intent the screen started, which
 * aboutPage() builds into AboutProgPage. Feeds, buttons and judges are put on the test server
 * first, and whatever loads later is awaited before it is checked.
 */
package com.quadator.app;

import static com.quadator.app.HomeTest.rowText;
import static com.quadator.app.HomeTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.fragment.FragmentAbout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A program's home: its tabs and feeds, and its about page with follow, details and judges. */
@RunWith(RobolectricTestRunner.class)
public class ProgHomeTest extends ServerTestBase {

	/**
	 * The values the tests rely on are id 5, schedule 50, the name Quiz Show and the NonFiction
	 * category, whose tab names are checked below.
	 */
	private static Program quizShow() {
		return new Program("5", "50", 1, "", "Quiz Show", "img/5.png", "", "", "", "", "", "", "",
				"", "", false, 0, "", "quizshow", "", "", "", "50", false, "NonFiction", true);
	}

	private ProgHome progHome() {
		return Robolectric.buildActivity(ProgHome.class,
				new Intent(context, ProgHome.class).putExtra("com.quadator.app.ChildData", quizShow())).setup().get();
	}

	/** Taps the program screen's action-bar item and answers the intent it started. */
	private Intent menuTap(int itemId) throws Exception {
		ProgHome home = progHome();
		// The action bar is found as a Toolbar by the appcompat id, so its menu can be driven
		// directly.
		Toolbar bar = (Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar);
		// The item must be visible, not merely present, before it is performed.
		assertTrue(bar.getMenu().findItem(itemId).isVisible());
		bar.getMenu().performIdentifierAction(itemId, 0);
		return nextStarted(home);
	}

	private AboutProgPage aboutPage() throws Exception {
		return Robolectric.buildActivity(AboutProgPage.class, menuTap(R.id.action_about)).setup().get();
	}

	@Test
	public void tabsFollowTheCategoryAndTheFeedsTabListsTheProgramsFeeds() throws Exception {
		// Only f1 belongs to program 5; f2 belongs to program 9 and must be left out, so the list
		// ends up with one row.
		server.addFeed(json("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"ProName\":\"Quiz Show\",\"Header\":\"Round two\"}"));
		server.addFeed(json("{\"FeedId\":\"f2\",\"FeedType\":\"1\",\"ProId\":\"9\",\"Header\":\"Other show\"}"));
		ProgHome home = progHome();

		ActionBar bar = home.getSupportActionBar();
		String[] names = home.getResources().getStringArray(R.array.pager_strip_name_non_fiction_prog_home);
		assertEquals(4, bar.getTabCount());
		for (int i = 0; i < 4; i++) {
			// Each tab's label is read from its custom view and must match the non-fiction names
			// in order.
			assertEquals(names[i], ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.txt_tab)).getText().toString());
		}
		ListView feeds = (ListView) home.findViewById(R.id.lv_timeline_feeds);
		await("feeds", () -> feeds.getAdapter().getCount() > 0);
		assertEquals(1, feeds.getAdapter().getCount());
		assertEquals("Round two", rowText(feeds, 0, R.id.txt_feed_title));

		// Selecting the fourth tab must move the pager to the same page.
		bar.getTabAt(3).select();
		assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_prog_home)).getCurrentItem());
	}

	@Test
	public void aFeedsRepliesShowWhenItIsTapped() throws Exception {
		server.addFeed(json("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"Header\":\"Round two\"}"));
		signUp("9000000071", "Asha");
		Message reply = new Message("Loved it");
		// The reply is a message whose id is set to the feed's id, f1, after which the feed row
		// must read one reply.
		reply.setId("f1");
		ChatRoomApi.sendMessage(context, "50", reply, 1, 2);
		ListView feeds = (ListView) progHome().findViewById(R.id.lv_timeline_feeds);
		await("feeds", () -> feeds.getAdapter().getCount() > 0);
		assertEquals(context.getString(R.string.txt_feed_replies, 1), rowText(feeds, 0, R.id.txt_feed_replies));

		tap(feeds, 0);
		// Tapping the feed shows its replies in a dialog, which must list the one reply with its
		// sender's name and text.
		AlertDialog dialog = (AlertDialog) await("replies dialog", () -> ShadowDialog.getLatestDialog());
		ListView replies = dialog.getListView();
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("Asha", rowText(replies, 0, R.id.txt_name));
		assertEquals("Loved it", rowText(replies, 0, R.id.txt_message));
	}

	@Test
	public void aFeedsLikesCountOpensWhoLikedIt() throws Exception {
		server.addFeed(json("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"Header\":\"Round two\"}"));
		signUp("9000000074", "Asha");
		ChatRoomApi.setLike(context, "50", "f1", "1");
		ProgHome home = progHome();
		ListView feeds = (ListView) home.findViewById(R.id.lv_timeline_feeds);
		await("feeds", () -> feeds.getAdapter().getCount() > 0);

		// The likes count is clicked on a row view built from the adapter, and the LikesPage it
		// starts is built from that intent.
		feeds.getAdapter().getView(0, null, feeds).findViewById(R.id.txt_feed_likes).performClick();
		LikesPage likes = Robolectric.buildActivity(LikesPage.class, nextStarted(home)).setup().get();
		LikesPageTest.awaitRows(likes, 1);
		assertEquals("Asha", LikesPageTest.name(likes, 0));
	}

	@Test
	public void theLiveItemPlaysTheStoredStream() throws Exception {
		// The live item opens StreamingBlankActivity, which must play the same stored URL that
		// MediaTest checks.
		prefs.edit().putString("liveStreamUrl", "http://media.example/live/channel.m3u8").commit();
		StreamingBlankActivity live = Robolectric.buildActivity(StreamingBlankActivity.class, menuTap(R.id.action_live_stream)).setup().get();
		VideoView player = (VideoView) live.findViewById(R.id.video_player_custom);
		assertEquals("http://media.example/live/channel.m3u8", shadowOf(player).getVideoURIString());
	}

	@Test
	public void aboutFollowAndUnfollowReachTheServer() throws Exception {
		signUp("9000000072", "Ravi");
		AboutProgPage about = aboutPage();
		// With no followers yet, the followers count is hidden.
		assertEquals(View.GONE, about.findViewById(R.id.rl_followers_count).getVisibility());

		about.findViewById(R.id.fl_img_follow).performClick();
		// The follow is checked on the server through program 5's followers, which must then hold
		// only Ravi.
		await("follow on the server", () -> ChatRoomApi.getFollowersByProgram(context, "5", 0, 10).size() == 1);
		assertEquals("Ravi", ChatRoomApi.getFollowersByProgram(context, "5", 0, 10).get(0).getUserName());
		String toast = await("follow toast", () -> ShadowToast.getTextOfLatestToast());
		// The toast is the resource string with its progName placeholder replaced by the program's
		// name.
		assertEquals(context.getString(R.string.alert_follow_toast).replace("progName", "Quiz Show"), toast);
		assertEquals("1", ((TextView) about.findViewById(R.id.txt_followers_count)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.fl_img_unfollow).getVisibility());
		// The followers count opens the program's followers.
		about.findViewById(R.id.rl_followers_count).performClick();
		Intent followers = shadowOf(about).getNextStartedActivity();
		assertEquals(FollowersPage.class.getName(), followers.getComponent().getClassName());
		assertEquals("5", ((Program) followers.getParcelableExtra("com.quadator.app.ChildData")).getId());

		about.findViewById(R.id.fl_img_unfollow).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("unfollow on the server", () -> ChatRoomApi.getFollowersByProgram(context, "5", 0, 10).isEmpty());
		// With the last follower gone, the count is hidden again and follow is offered.
		assertEquals(View.GONE, about.findViewById(R.id.rl_followers_count).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.fl_img_follow).getVisibility());
	}

	@Test
	public void aboutShowsTheButtonsDetailsAndJudgesAndKeepsItsProgramInSavedState() throws Exception {
		// A list-type-2 button with two judges. The details view is expected to show the first
		// judge's description with its markup removed, and the judges list to hold both entries.
		server.addButton("5", json("{\"ButtonId\":\"b1\",\"ListType\":\"2\",\"Header\":\"Judges\"}"),
				new JSONArray("[{\"Name\":\"Judge A\",\"Image\":\"img/a.png\",\"Description\":\"The <b>panel</b>\"},"
						+ "{\"Name\":\"Judge B\",\"Image\":\"\",\"Description\":\"\"}]"));
		AboutProgPage about = aboutPage();

		TextView details = (TextView) about.findViewById(R.id.txt_prog_details);
		await("details", () -> details.getVisibility() == View.VISIBLE);
		assertEquals("The panel", details.getText().toString());
		// The judges list may not exist when the page first shows, so the view itself is awaited.
		ListView judges = (ListView) await("judges", () -> about.findViewById(R.id.lv_judges));
		assertEquals(2, judges.getAdapter().getCount());
		assertEquals("Judge B", rowText(judges, 1, R.id.txt_cast_name));

		FragmentAbout fragment = (FragmentAbout) about.getSupportFragmentManager().findFragmentById(R.id.container_frag_about);
		Bundle state = new Bundle();
		// onSaveInstanceState is called directly to show that the fragment saves its program under
		// ChildData, where a rebuilt page can read it back.
		fragment.onSaveInstanceState(state);
		assertEquals("Quiz Show", ((Program) state.getParcelable("com.quadator.app.ChildData")).getName());
	}
}
