/*
 * Drives a program's follower list through two screens: the Followers tab fragment, hosted in a
 * plain action-bar activity, and the standalone followers page. The tests create the server state
 * first. Each test seeds followers with follow, which signs up numbered users who each set
 * participation on schedule 50 and then signs the viewer back in. The @Before step stores the
 * program data locally so the screens and showPage can find program 5. Shared helpers read names
 * off the laid-out rows, find a row by name, pull the swipe layout, scroll to the last loaded row
 * and read the chat back, so assertions compare names and texts rather than positions.
 */
package com.quadator.app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.fragment.FragmentProgChatRoom;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A program's followers: ProgHome's Followers tab (FragmentFollowers) and FollowersPage. */
@RunWith(RobolectricTestRunner.class)
public class FollowersTest extends ServerTestBase {
	/**
	 * The viewer account is created on the first call to follow and reused by later calls, so a
	 * test that adds followers in two batches still signs in as one user.
	 */
	private User me;

	@Before
	public void storeProgramsLocally() throws Exception {
		// The store data in the local database, as the app's start leaves it: program 5, schedule 50.
		ProgDataSource db = new ProgDataSource(context);
		db.open();
		// Parses the fetched store response into programs and writes them all; later lookups of
		// program 5, as in showPage, depend on this having run before each test.
		db.addAllPrograms(ProgramApi.parseStoreData(context,
				fetch("http://service.example/web_api/api_program.aspx?key=YOUR_API_KEY&actid=20&token=-1")));
		db.close();
	}

	/** Users "Fan 1".."Fan n" sign up and follow program 5; then the viewer "Me" is signed in. */
	private void follow(int from, int to) throws Exception {
		// The range is inclusive: follow(1, 3) signs up three users, while follow(1, 0) runs no
		// iterations and only signs the viewer in, which is how a test starts with no followers.
		for (int i = from; i <= to; i++) {
			// Numbers are built by string concatenation, so user 3 gets 91003 and user 12 gets
			// 910012; the name is what the rows later show.
			signUp("9100" + i, "Fan " + i);
			// Participation is set right after that signUp with no other sign-in between, so it
			// applies to whoever signUp left signed in; the assert stops setup if the call returns
			// false.
			assertTrue(ProgramApi.setParticipation(context, "50", "1"));
		}
		// Signing up only on the first call lets a second follow call reuse the same viewer
		// instead of calling signUp again with the same number.
		if (me == null) {
			me = signUp("9999", "Me");
		}
		// The viewer is signed in last, after all followers, so the screens load as the viewer and
		// not as the last follower.
		signIn(me);
		// commit writes synchronously, so the name is stored before any screen is built.
		prefs.edit().putString("user_name", "Me").commit();
	}

	/** The follower names on the rows the list shows. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Only child views are read, which are the rows currently laid out and not the whole
		// adapter, so a name scrolled out of view is missing from the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_other_follower_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Returns the first laid-out row whose name text equals the given name. On no match it fails
	 * and lists the visible names, so a missing row reports what was shown rather than failing on
	 * a null.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.txt_other_follower_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " not shown: " + rows(list));
	}

	/** ProgHome's Followers tab of program 5 in an action-bar activity, shown as the pager shows the tab swiped to. */
	private static View showTab(ActionBarActivity host) throws Exception {
		// The tab gets program 5 and its display name, which the header text later repeats.
		FragmentFollowers tab = FragmentFollowers.newInstance("5", "Quiz Show");
		// commitNow adds the fragment synchronously, so getView is non-null on return.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// Mirrors what the pager does for the page on screen, since the fragment is added here
		// directly without a pager.
		tab.setMenuVisibility(true);
		return tab.getView();
	}

	/**
	 * Builds a fresh activity on each call; tests that need the chat fragment beside the tab use
	 * the overload with their own host.
	 */
	private static View showTab() throws Exception {
		return showTab(Robolectric.buildActivity(ActionBarActivity.class).setup().get());
	}

	private Activity showPage() throws Exception {
		ProgDataSource db = new ProgDataSource(context);
		db.open();
		// The program is read back from the local database seeded in @Before and passed as the
		// ChildData extra, which is how the page receives its program.
		Intent intent = new Intent(context, FollowersPage.class).putExtra("com.quadator.app.ChildData", db.getProgramByProgId("5"));
		// The database is closed only after the program object has been read out, before the
		// activity is built.
		db.close();
		return Robolectric.buildActivity(FollowersPage.class, intent).setup().get();
	}

	/** Mentions the follower from its row, adds text and sends, as the user does on either screen. */
	private static void mentionAndSend(View screen, String name, String text) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lv_followers);
		// The await lets the list fill after the screen is shown, before the row is looked up by
		// name.
		await("the followers shown", () -> rows(list).contains(name));
		row(list, name).findViewById(R.id.btn_other_mention).performClick();
		EditText message = (EditText) screen.findViewById(R.id.edit_message);
		// The mention button should fill the box with @, the name and one trailing space, for
		// example "@Fan 2 ", so the text appended next follows that space.
		await("the mention in the message box", () -> message.getText().toString().equals("@" + name + " "));
		// The send bar must be visible at this point, so the send click below hits a shown
		// control.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_send_followers).getVisibility());
		// append keeps the mention prefix, so sending "hi" after mentioning the first user gives
		// "@Fan 1 hi".
		message.append(text);
		screen.findViewById(R.id.fl_send_btn).performClick();
	}

	/** What schedule 50's chat holds, as a user reads it. */
	private List<String> chat() {
		List<String> texts = new ArrayList<String>();
		// Messages are read through the API rather than from a screen, so the assertions check
		// what the server stored for program 5, schedule 50.
		for (Message msg : ChatRoomApi.getMessages(context, "5", "50", 1, 0, 30)) {
			texts.add(msg.getMessage());
		}
		return texts;
	}

	private static void scrollToEnd(ListView list, int shown) throws Exception {
		// Waits until the adapter holds exactly the expected count and at least one row is laid
		// out; a setSelection on an empty layout would reach nothing.
		await(shown + " rows loaded", () -> list.getCount() == shown && list.getChildCount() > 0);
		// Selecting the last loaded position reaches the end of the list, which the paging tests
		// expect to request the next page; with 30 rows it selects index 29.
		list.setSelection(shown - 1);
	}

	@Test
	public void tabListsTheProgramsFollowers() throws Exception {
		follow(1, 3);
		View tab = showTab();
		ListView list = (ListView) tab.findViewById(R.id.lv_followers);
		// Names appear in the order the users followed, fans 1 to 3.
		await("three followers", () -> rows(list).equals(Arrays.asList("Fan 1", "Fan 2", "Fan 3")));
		assertEquals("People following Quiz Show", ((TextView) tab.findViewById(R.id.txt_show_followers)).getText().toString());
		// The empty-list message must be hidden once followers exist.
		assertEquals(View.GONE, tab.findViewById(R.id.txt_no_followers).getVisibility());
	}

	@Test
	public void pullingTheTabDownShowsNewFollowers() throws Exception {
		// follow(1, 0) adds no followers and only signs in the viewer, so the tab opens empty.
		follow(1, 0);
		View tab = showTab();
		ListView list = (ListView) tab.findViewById(R.id.lv_followers);
		await("no followers yet", () -> tab.findViewById(R.id.txt_no_followers).getVisibility() == View.VISIBLE);
		// The followers are added after the tab has loaded, so only the pull-to-refresh below can
		// show them.
		follow(1, 2);

		SwipeRefreshLayout swipe = pull(tab, R.id.lv_followers);
		await("the new followers", () -> rows(list).equals(Arrays.asList("Fan 1", "Fan 2")));
		assertEquals(View.GONE, tab.findViewById(R.id.txt_no_followers).getVisibility());
		// The spinner must also stop once the reload has shown the new rows.
		await("the spinner stopped", () -> !swipe.isRefreshing());
	}

	/** The user pulls the list down; the spinner's animation (views draw none here) is then ended. */
	public static SwipeRefreshLayout pull(View tab, int listId) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_to_refresh_layout);
		// One time base serves the whole gesture; each event's time grows with its y, so moves are
		// 20 ms and 20 px apart.
		long t = SystemClock.uptimeMillis();
		// The touch starts near the top at (100, 10) and moves straight down to y 600 in 30 steps
		// of 20 px, a drag long enough for a refresh to start.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 600; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 600, 0));
		// The refresh must have started on release; if the drag were too short the test fails
		// here, before any reload is awaited.
		assertTrue(swipe.isRefreshing());
		// View.onAnimationEnd is protected, so it is reached by reflection with setAccessible.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		// Invokes it on the swipe layout's other child: if the list is child 0 the target is child
		// 1, otherwise child 0, that is, the spinner whose animation would not end on its own
		// here.
		animationEnd.invoke(swipe.getChildAt(swipe.indexOfChild(tab.findViewById(listId)) == 0 ? 1 : 0));
		return swipe;
	}

	@Test
	public void aRefreshedListPagesOnWithTheUsersOwnRowOnce() throws Exception {
		follow(1, 3);
		View tab = showTab();
		ListView list = (ListView) tab.findViewById(R.id.lv_followers);
		// With three followers, the first load holds the whole list.
		await("three followers, the whole list", () -> list.getCount() == 3);
		// Adds fans 4 to 32, for 32 followers in total.
		follow(4, 32);
		ProgDataSource db = new ProgDataSource(context);
		db.open();
		db.updateFollow("5", true); // the user follows the program here, so the list shows the user first
		db.close();

		pull(tab, R.id.lv_followers);
		// After the refresh the first page holds 31 items: the viewer's own row first, plus 30
		// followers.
		scrollToEnd(list, 31);
		// The next page adds the remaining two followers, 31 + 2 = 33, and the viewer must not
		// appear a second time.
		await("the next page", () -> list.getCount() == 33);
		List<String> names = new ArrayList<String>(Arrays.asList("Me"));
		for (int i = 1; i <= 32; i++) {
			names.add("Fan " + i);
		}
		List<String> shown = new ArrayList<String>();
		// Reads every adapter item through getItemAtPosition, not just the laid-out rows, so the
		// whole paged list is compared.
		for (int i = 0; i < list.getCount(); i++) {
			shown.add(((Follower) list.getItemAtPosition(i)).getUserName());
		}
		assertEquals(names, shown);
	}

	@Test
	public void aUserWhoFollowsOnTheServerIsListedOnce() throws Exception {
		follow(1, 2);
		// The viewer also sets participation on the server, so the server's list can include the
		// viewer as well.
		assertTrue(ProgramApi.setParticipation(context, "50", "1"));
		ProgDataSource db = new ProgDataSource(context);
		db.open();
		// The local follow flag is set too; the list must merge both sources into a single own
		// row.
		db.updateFollow("5", true);
		db.close();
		ListView list = (ListView) showTab().findViewById(R.id.lv_followers);
		// Waiting for at least three lets a duplicate row show up, and the exact list below then
		// rejects it.
		await("the followers", () -> list.getCount() >= 3);
		assertEquals(Arrays.asList("Me", "Fan 1", "Fan 2"), rows(list));
	}

	@Test
	public void theTabKeepsItsFollowersWhenRotated() throws Exception {
		follow(1, 3);
		ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class).setup();
		ListView list = (ListView) showTab(controller.get()).findViewById(R.id.lv_followers);
		await("three followers", () -> list.getCount() == 3);
		// recreate tears down and rebuilds the activity as a configuration change does; the
		// fragment manager restores the tab, and the test does not add it again.
		controller.recreate();
		// The list is looked up on the new activity instance, since the old views belong to the
		// destroyed one.
		ListView again = (ListView) controller.get().findViewById(R.id.lv_followers);
		await("three followers again", () -> rows(again).equals(Arrays.asList("Fan 1", "Fan 2", "Fan 3")));
	}

	@Test
	public void scrollingTheTabToTheEndLoadsTheNextPage() throws Exception {
		follow(1, 32);
		ListView list = (ListView) showTab().findViewById(R.id.lv_followers);
		// The first page holds 30 of the 32 followers.
		scrollToEnd(list, 30);
		await("the next page", () -> list.getCount() == 32);
		// Selecting index 31, the last of 32, brings the final row into the laid-out children that
		// rows reads.
		list.setSelection(31);
		await("the last follower shown", () -> rows(list).contains("Fan 32"));
	}

	@Test
	public void tabMentionsAFollowerInAMessageToTheProgramsChat() throws Exception {
		follow(1, 2);
		View tab = showTab();
		mentionAndSend(tab, "Fan 2", "see you tonight");
		// The toast confirms the send before the chat is read back.
		await("sent", () -> "Your mention has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("@Fan 2 see you tonight"), chat());
		// The message box is cleared after a successful send.
		assertEquals("", ((EditText) tab.findViewById(R.id.edit_message)).getText().toString());

		// Fan 2 finds the message among the mentions of the program's chat.
		signUp("91002", "Fan 2");
		// Exactly one mention is expected, the one just sent, as read by the user who was
		// mentioned.
		await("the mention recorded", () -> ChatRoomApi.getMentions(context, "50", "", 0, 30).size() == 1);
		assertEquals("@Fan 2 see you tonight", ChatRoomApi.getMentions(context, "50", "", 0, 30).get(0).getMessage());
	}

	@Test
	public void tabSendsToItsOwnProgramsChat() throws Exception {
		// ProgHome holds the program's chat tab beside its Followers tab; the message goes to this
		// program's schedule and chat room, not to fixed ids.
		follow(1, 1);
		ActionBarActivity host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		// The chat room fragment is given program 5 and schedule 50 among its arguments.
		FragmentProgChatRoom chatRoom = FragmentProgChatRoom.newInstance("5", "50", "0", "Quiz Show", "", true, "50");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatRoom).commitNow();
		// The tab shares its host with the open chat room, so the test can check that the message
		// reaches that chat list as well as the server.
		mentionAndSend(showTab(host), "Fan 1", "hi");
		ListView chatList = (ListView) chatRoom.getView().findViewById(R.id.lv_chat);
		await("the message in the open chat room", () -> chatList.getCount() == 1);
		assertEquals("@Fan 1 hi", ((Message) chatList.getItemAtPosition(0)).getMessage());
		// The same message is also stored on the server.
		assertEquals(Arrays.asList("@Fan 1 hi"), chat());
	}

	@Test
	public void pageListsTheProgramsFollowers() throws Exception {
		follow(1, 3);
		Activity page = showPage();
		ListView list = (ListView) page.findViewById(R.id.lv_followers);
		await("three followers", () -> rows(list).equals(Arrays.asList("Fan 1", "Fan 2", "Fan 3")));
		// The page's bar title is fixed text; the program name goes into the line below it.
		assertEquals("Followers", ((FollowersPage) page).getSupportActionBar().getTitle().toString());
		assertEquals("People following Quiz Show", ((TextView) page.findViewById(R.id.txt_show_timing)).getText().toString());
	}

	@Test
	public void pageOpenedWithOnlyTheIdsListsTheFollowers() throws Exception {
		follow(1, 2);
		// Only ids are passed, with no program object, so the page must resolve program 5 and
		// schedule 50 itself.
		Intent intent = new Intent(context, FollowersPage.class).putExtra("ScheduleId", "50").putExtra("ProgId", "5");
		ListView list = (ListView) Robolectric.buildActivity(FollowersPage.class, intent).setup().get().findViewById(R.id.lv_followers);
		await("two followers", () -> rows(list).equals(Arrays.asList("Fan 1", "Fan 2")));
	}

	@Test
	public void pageKeepsAMessageThatFailedToSend() throws Exception {
		follow(1, 1);
		Activity page = showPage();
		// An expired old token is written after the page is up, so the send below fails and the
		// error toast is expected.
		prefs.edit().putString("user_token_old", "expired").commit();
		EditText message = (EditText) page.findViewById(R.id.edit_message);
		message.setText("hello");
		page.findViewById(R.id.fl_send_btn).performClick();
		await("the error shown", () -> "Oops! something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
		// The typed text stays in the box after the failure, so the user can send it again.
		assertEquals("hello", message.getText().toString());
	}

	@Test
	public void scrollingThePageToTheEndLoadsTheNextPage() throws Exception {
		follow(1, 32);
		ListView list = (ListView) showPage().findViewById(R.id.lv_followers);
		scrollToEnd(list, 30);
		await("the next page", () -> list.getCount() == 32);
		// The load-more indicator must be hidden once the second page has arrived; it is looked up
		// from the root view.
		assertEquals(View.GONE, list.getRootView().findViewById(R.id.loader_followers_more).getVisibility());
	}

	@Test
	public void pageMentionsAFollowerInAMessageToTheProgramsChat() throws Exception {
		follow(1, 2);
		Activity page = showPage();
		// The page is an activity, so its decor view is the screen that mentionAndSend searches.
		mentionAndSend(page.getWindow().getDecorView(), "Fan 1", "hello");
		// Re-read until the server's chat holds the single mention.
		await("the message in the program's chat", () -> chat().equals(Arrays.asList("@Fan 1 hello")));
		assertEquals("", ((EditText) page.findViewById(R.id.edit_message)).getText().toString());
	}
}
