/*
 * Drives ProgHome's Lounge tab against the test server: contestant voting, and the program's list
 * of polls and quizzes. Each test seeds voting or quizzes, signs users up, opens ProgHome with a
 * Program extra and selects tab 2. It then uses await to let background calls post their results
 * before reading the list rows. The tall screen makes every row exist as a child view, so row()
 * can reach it. Votes and answers are checked both in the views and in the server's counts.
 */
package com.synoto.icouch.fragment;

import static com.quadator.app.FollowersTest.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadator.app.CreateQuiz;
import com.quadator.app.ProgHome;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** ProgHome's Lounge tab: voting for contestants, and the polls and quizzes of a program. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LoungeTest extends ServerTestBase {

	/**
	 * The ProgHome started by the latest openLounge call; reopening replaces it, so later toasts
	 * and intents are read from the new one.
	 */
	private ProgHome host;

	/** ProgHome for the quiz show of the given category, on the Lounge tab a user picks. */
	private View openLounge(String category) throws Exception {
		// The category argument is the only value that varies between tests. "Fiction" opens
		// without the lounge's top tabs, as answeredPollShowsTheShareOfEachOption asserts, and
		// "NonFiction" with them.
		Program show = new Program("5", "50", 1, "", "Quiz Show", "", "", "", "", "", "", "", "", "", "", false, 0, "",
				"#QuizShow", "", "", "", "50", false, category, true);
		host = Robolectric.buildActivity(ProgHome.class, new Intent(context, ProgHome.class).putExtra("com.quadator.app.ChildData", show))
				.setup().get();
		// Tab index 2 is the Lounge.
		host.getSupportActionBar().getTabAt(2).select();
		// A check that is always true makes await idle the main looper exactly once, so the
		// fragment transaction for the tab has run before its view is looked up.
		await("the tab shown", () -> true);
		// The fragment manager also holds the other tabs' pages, so the Lounge is found by its
		// type.
		for (Fragment page : host.getSupportFragmentManager().getFragments()) {
			if (page instanceof FragmentLounge) {
				return page.getView();
			}
		}
		return null;
	}

	/** The Lounge tab's view in the given host. */
	private static View lounge(ProgHome home) {
		for (Fragment page : home.getSupportFragmentManager().getFragments()) {
			if (page instanceof FragmentLounge) {
				return page.getView();
			}
		}
		return null;
	}

	@Test
	public void theLoungeIsBuiltAgainAfterARotation() throws Exception {
		signUp("9000000062", "Asha");
		Program show = new Program("5", "50", 1, "", "Quiz Show", "", "", "", "", "", "", "", "", "", "", false, 0, "",
				"#QuizShow", "", "", "", "50", false, "NonFiction", true);
		ActivityController<ProgHome> controller = Robolectric.buildActivity(ProgHome.class,
				new Intent(context, ProgHome.class).putExtra("com.quadator.app.ChildData", show)).setup();
		controller.get().getSupportActionBar().getTabAt(2).select();
		// The lounge's top tabs only become visible once it has been built, so waiting on them
		// shows the lounge is ready.
		await("the lounge's tabs", () -> lounge(controller.get()).findViewById(R.id.ll_lounge_top).getVisibility() == View.VISIBLE);
		// recreate destroys the activity and builds a new one, so controller.get() and
		// lounge(home) must be read again afterwards.
		controller.recreate();
		ProgHome home = controller.get();
		home.getSupportActionBar().getTabAt(2).select();
		await("the lounge's tabs again", () -> lounge(home) != null
				&& lounge(home).findViewById(R.id.ll_lounge_top).getVisibility() == View.VISIBLE);
		lounge(home).findViewById(R.id.btn_polls).performClick();
		// The rebuilt lounge still answers the polls button, which shows it was wired again after
		// the rotation.
		await("no polls", () -> lounge(home).findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLoungeShownBeforeItsViewExistsIsBuiltWithIt() throws Exception {
		ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		FragmentLounge lounge = FragmentLounge.newInstance(2, "50", "5", "#QuizShow", "Quiz Show", "NonFiction", 0);
		// Marking the page visible before the fragment is added covers the case where the lounge
		// is shown while it has no view yet.
		lounge.setMenuVisibility(true); // as the pager marks its page before committing the page's transaction
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lounge).commitNow();
		await("the lounge's tabs", () -> lounge.getView().findViewById(R.id.ll_lounge_top).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "w400dp-h640dp") // a page of polls is taller than the screen
	public void refreshAndRetryListEachPollOnceAndPageOn() throws Exception {
		signUp("9000000063", "Asha");
		// One poll exists when the lounge opens; the fifteen created afterwards are only seen
		// after a refresh.
		create(2, "Poll 0", 0, "Red", "Blue", "");
		View lounge = openLounge("Fiction");
		ListView list = (ListView) lounge.findViewById(R.id.lv_quizzes);
		await("the poll", () -> list.getCount() == 1);
		for (int i = 1; i <= 15; i++) {
			create(2, "Poll " + i, 0, "Red", "Blue", "");
		}
		// The refresh shows the first page of 15 of the 16 polls. Selecting position 14, the last
		// of that page, loads the next page, which adds the one remaining poll for 16 in all with
		// none listed twice.
		pull(lounge, R.id.lv_quizzes);
		await("a full page", () -> list.getCount() == 15);
		list.setSelection(14);
		await("the next page", () -> list.getCount() == 16);

		list.setSelection(0);
		await("back at the top", () -> list.getFirstVisiblePosition() == 0);
		String port = System.getProperty("https.proxyPort");
		// Port 1 makes https requests fail, so the next refresh fails as a network error. The
		// saved port is put back right after the failure is seen.
		System.setProperty("https.proxyPort", "1"); // the network fails during the next refresh
		pull(lounge, R.id.lv_quizzes);
		await("no polls", () -> lounge.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
		System.setProperty("https.proxyPort", port);
		// The retry button on the empty view loads the first page again, which holds 15 rows once
		// more.
		lounge.findViewById(R.id.btn_no_data).performClick();
		await("the first page again", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 15);
	}

	private static View row(ListView list, int position) {
		// getChildAt counts only the views on screen, so the list position is shifted by the first
		// visible position: position 5 with 3 scrolled off is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int endMark(View row, int id) {
		// Index 2 of the compound drawables is the end drawable, where the right or wrong mark
		// appears.
		Drawable mark = ((RadioButton) row.findViewById(id)).getCompoundDrawables()[2];
		// Gives the resource id the mark was inflated from, or 0 when the option has no mark.
		return mark == null ? 0 : shadowOf(mark).getCreatedFromResId();
	}

	private Quiz create(int type, String question, int answer, String... options) {
		// Needs at least three options. The schedule is always "50", and an empty third option
		// gives a poll with only two choices.
		Quiz draft = new Quiz("", "50", question, options[0], options[1], options[2], "", "");
		draft.setType(type);
		draft.setAnswer(answer);
		return ChatRoomApi.submitQuizForReview(context, draft);
	}

	private static String contestants(boolean multi) {
		// Three contestants with ids "1" to "3". IsMultiVote "1" lets a user vote for several
		// contestants, each with its own button, while "0" allows one pick with a single submit
		// button.
		return "{\"Header\":\"Who stays this week?\",\"IsMultiVote\":\"" + (multi ? 1 : 0) + "\",\"Contestants\":["
				+ "{\"ContestantId\":\"1\",\"Name\":\"Asha\",\"Image\":\"\"},{\"ContestantId\":\"2\",\"Name\":\"Bala\",\"Image\":\"\"},"
				+ "{\"ContestantId\":\"3\",\"Name\":\"Chitra\",\"Image\":\"\"}]}";
	}

	@Test
	public void singleVoteGoesToThePickedContestantOnce() throws Exception {
		server.setVoting("50", json(contestants(false)));
		signUp("9000000051", "Dev");
		View lounge = openLounge("NonFiction");
		ListView list = (ListView) lounge.findViewById(R.id.lv_contestants);
		await("the contestants", () -> list.getChildCount() == 3);
		assertEquals("Who stays this week?", text(lounge, R.id.txt_vote_header));
		assertEquals("Bala", text(row(list, 1), R.id.txt_contestant_name));

		Button submit = (Button) lounge.findViewById(R.id.btn_submit_vote);
		submit.performClick();
		// Submitting with no contestant picked only shows a toast and sends nothing.
		assertEquals(host.getString(R.string.lounge_vote_select), ShadowToast.getTextOfLatestToast());
		row(list, 1).performClick();
		await("the pick checked", () -> ((RadioButton) row(list, 1).findViewById(R.id.rb_vote)).isChecked());
		submit.performClick();
		// Row 1 is Bala, contestant "2". Once the vote is counted the submit button hides and the
		// radio buttons are disabled.
		await("the vote counted", () -> server.voteCount("50", "2") == 1 && submit.getVisibility() == View.GONE);
		assertEquals(0, server.voteCount("50", "1") + server.voteCount("50", "3"));
		assertFalse(row(list, 0).findViewById(R.id.rb_vote).isEnabled());

		// opened again, the lounge shows the vote the server holds and offers no second one
		View again = openLounge("NonFiction");
		ListView listAgain = (ListView) again.findViewById(R.id.lv_contestants);
		await("the contestants again", () -> listAgain.getChildCount() == 3);
		assertTrue(((RadioButton) row(listAgain, 1).findViewById(R.id.rb_vote)).isChecked());
		assertFalse(row(listAgain, 2).findViewById(R.id.rb_vote).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.btn_submit_vote).getVisibility());
	}

	@Test
	public void multiVoteSendsAGuestToRegisterAndCountsEachContestant() throws Exception {
		server.setVoting("50", json(contestants(true)));
		View lounge = openLounge("NonFiction");
		ListView list = (ListView) lounge.findViewById(R.id.lv_contestants);
		await("the contestants", () -> list.getChildCount() == 3);
		assertEquals(View.GONE, lounge.findViewById(R.id.btn_submit_vote).getVisibility());
		row(list, 0).findViewById(R.id.btn_vote).performClick();
		// Without a signed-in user the vote button opens RegisterHome and no vote reaches the
		// server.
		assertEquals(RegisterHome.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.voteCount("50", "1"));

		signUp("9000000052", "Dev");
		row(list, 0).findViewById(R.id.btn_vote).performClick();
		await("the first vote", () -> "Voted".equals(text(row(list, 0), R.id.btn_vote)));
		row(list, 2).findViewById(R.id.btn_vote).performClick();
		await("the second vote", () -> "Voted".equals(text(row(list, 2), R.id.btn_vote)));
		// Votes for rows 0 and 2 count for contestants "1" and "3": "1 0 1".
		assertEquals("1 0 1", server.voteCount("50", "1") + " " + server.voteCount("50", "2") + " " + server.voteCount("50", "3"));
		// A voted contestant's button is disabled, while contestant "2", who got no vote, can
		// still be voted for.
		assertFalse(row(list, 0).findViewById(R.id.btn_vote).isEnabled());
		assertTrue(row(list, 1).findViewById(R.id.btn_vote).isEnabled());
	}

	@Test
	public void pollsTabListsTheProgramsPollsAndQuizzes() throws Exception {
		signUp("9000000061", "Asha");
		View lounge = openLounge("NonFiction");
		// No voting was seeded for schedule "50", so the voting tab shows its empty text.
		await("no voting", () -> lounge.findViewById(R.id.txt_no_vote).getVisibility() == View.VISIBLE);
		lounge.findViewById(R.id.btn_polls).performClick();
		await("no polls", () -> lounge.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
		assertEquals(host.getString(R.string.txt_no_polls), text(lounge, R.id.txt_no_data));

		create(2, "Who wins tonight?", 0, "Red", "Blue", "");
		create(1, "Capital of India?", 2, "Mumbai", "Delhi", "Pune");
		lounge.findViewById(R.id.btn_no_data).performClick();
		ListView list = (ListView) lounge.findViewById(R.id.lv_quizzes);
		// The quiz created second is listed first: newest first.
		await("the polls", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
		assertEquals("Capital of India?", text(row(list, 0), R.id.txt_question));
		assertEquals("Asha", text(row(list, 0), R.id.txt_created_by));
		assertEquals("Pune", text(row(list, 0), R.id.rb_option_3));
		assertEquals("Who wins tonight?", text(row(list, 1), R.id.txt_question));
		// The poll's empty third option hides that radio button, and a poll not yet answered shows
		// its submit button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.rb_option_3).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_submit).getVisibility());

		// CreateQuiz receives the schedule id, program id, hashtag and name of the Program that
		// openLounge passed in.
		lounge.findViewById(R.id.btn_create_poll).performClick();
		Intent create = shadowOf(host).getNextStartedActivity();
		assertEquals(CreateQuiz.class.getName(), create.getComponent().getClassName());
		assertEquals("50 5 #QuizShow Quiz Show", create.getStringExtra("ScheduleId") + " " + create.getStringExtra("ProgId") + " "
				+ create.getStringExtra("ProgHashTag") + " " + create.getStringExtra("ProgName"));
	}

	@Test
	public void answeredPollShowsTheShareOfEachOption() throws Exception {
		signUp("9000000071", "Asha");
		Quiz poll = create(2, "Who wins tonight?", 0, "Red", "Blue", "Both");
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", poll.getId(), "1"));
		signUp("9000000072", "Bala");
		View lounge = openLounge("Fiction");
		// The Fiction category shows the list directly, without the lounge's top tabs.
		assertEquals(View.GONE, lounge.findViewById(R.id.ll_lounge_top).getVisibility());
		ListView list = (ListView) lounge.findViewById(R.id.lv_quizzes);
		await("the poll", () -> list.getChildCount() == 1);

		row(list, 0).findViewById(R.id.btn_submit).performClick();
		// Submitting with no option checked shows a toast and sends nothing.
		assertEquals(host.getString(R.string.no_poll_option_selected), ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.rb_option_2).performClick();
		row(list, 0).findViewById(R.id.btn_submit).performClick();
		await("the results", () -> row(list, 0).findViewById(R.id.rl_results).getVisibility() == View.VISIBLE);
		assertEquals(2, ChatRoomApi.getQuiz(context, "50", poll.getId()).getAnswer());
		View row = row(list, 0);
		// One answer each on options 1 and 2 out of two gives 50% and 50%, and the unused third
		// option shows 0%.
		assertEquals("Option 1 50% Option 2 50% Option 3 0%", text(row, R.id.txt_result_1) + " " + text(row, R.id.txt_result_2)
				+ " " + text(row, R.id.txt_result_3) + " " + text(row, R.id.txt_result_4) + " " + text(row, R.id.txt_result_5)
				+ " " + text(row, R.id.txt_result_6));
		// The count of answers so far, Asha's and Bala's.
		assertEquals("2", text(row, R.id.txt_result_count));
		assertEquals(View.GONE, row.findViewById(R.id.btn_submit).getVisibility());
		// After answering, the options are disabled and the submit button is gone, so no second
		// answer can be sent.
		assertFalse(row.findViewById(R.id.rb_option_1).isEnabled());
	}

	@Test
	public void quizMarksTheRightAnswerAndAWrongPick() throws Exception {
		signUp("9000000081", "Asha");
		Quiz quiz = create(1, "Capital of India?", 2, "Mumbai", "Delhi", "Pune");
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", quiz.getId(), "2"));
		signUp("9000000083", "Chitra");
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", quiz.getId(), "1"));
		signUp("9000000082", "Bala");
		View lounge = openLounge("Fiction");
		ListView list = (ListView) lounge.findViewById(R.id.lv_quizzes);
		await("the poll", () -> list.getChildCount() == 1);
		row(list, 0).findViewById(R.id.rb_option_3).performClick();
		row(list, 0).findViewById(R.id.btn_submit).performClick();
		await("the results", () -> row(list, 0).findViewById(R.id.rl_results).getVisibility() == View.VISIBLE);
		View row = row(list, 0);
		// Option 2, the right answer, gets the right mark. Bala's pick, option 3, gets the wrong
		// mark, and untouched option 1 gets none.
		assertEquals(R.drawable.img_quiz_ans_right, endMark(row, R.id.rb_option_2));
		assertEquals(R.drawable.img_quiz_ans_wrong, endMark(row, R.id.rb_option_3));
		assertEquals(0, endMark(row, R.id.rb_option_1));
		// Asha was right and Chitra and Bala were wrong: 1 of 3 = 33% right and 2 of 3 = 67%
		// wrong.
		assertEquals("Right 33% Wrong 67%", text(row, R.id.txt_result_1) + " " + text(row, R.id.txt_result_2) + " "
				+ text(row, R.id.txt_result_3) + " " + text(row, R.id.txt_result_4));
		// A quiz uses only the two result rows, right and wrong, so the third one is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.rl_result_3).getVisibility());

		// opened again, the answered quiz comes with its result and no submit button
		View again = openLounge("Fiction");
		ListView listAgain = (ListView) again.findViewById(R.id.lv_quizzes);
		await("the results again",
				() -> listAgain.getChildCount() == 1 && row(listAgain, 0).findViewById(R.id.rl_results).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(listAgain, 0).findViewById(R.id.btn_submit).getVisibility());
		assertEquals(R.drawable.img_quiz_ans_wrong, endMark(row(listAgain, 0), R.id.rb_option_3));
		// Bala's own pick comes back from the server checked, together with its wrong mark.
		assertTrue(((RadioButton) row(listAgain, 0).findViewById(R.id.rb_option_3)).isChecked());
	}
}
