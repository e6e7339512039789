/*
 * Fills in CreateQuiz as a signed-in user. It checks the validation toasts, the correct-answer
 * picker, the quiz or poll stored on the server, and the text handed to the share chooser. open
 * signs up, seeds a short link in preferences and launches the screen with program extras.
 * shareAfterSubmit waits for the confirmation dialog, taps its positive button and pulls the
 * shared text out of the chooser intent.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CreateQuiz as the lounge's polls page opens it: a quiz or a poll sent for review, then shared. */
@RunWith(RobolectricTestRunner.class)
public class CreateQuizTest extends ServerTestBase {

	private CreateQuiz open() {
		signUp("9000000091", "Asha");
		// Both shared texts must end with this bitlyUrl value.
		prefs.edit().putString("bitlyUrl", "http://bit.example/qs").commit();
		Intent intent = new Intent(context, CreateQuiz.class).putExtra("ScheduleId", "50").putExtra("ProgName", "Quiz Show, Season 2")
				.putExtra("ProgHashTag", "#QuizShow").putExtra("ProgId", "5");
		return Robolectric.buildActivity(CreateQuiz.class, intent).setup().get();
	}

	private static void fill(CreateQuiz screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(CreateQuiz screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the submitted dialog shows, taps Share and returns the shared text. */
	private String shareAfterSubmit(CreateQuiz screen) throws Exception {
		AlertDialog dialog = await("the submitted dialog", () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Skips progress dialogs and any absent or hidden dialog, so only the shown
			// confirmation is returned.
			return latest instanceof ProgressDialog || latest == null || !latest.isShowing() ? null : latest;
		});
		assertEquals(screen.getString(R.string.popup_title_create_quiz), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming must finish the screen and start a share chooser.
		assertTrue(screen.isFinishing());
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
		// shared message.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void quizWithItsCorrectAnswerReachesTheServerAndIsShared() throws Exception {
		CreateQuiz screen = open();
		// The program name is cut before the comma and shown with a leading space: Quiz Show,
		// Season 2 becomes " Quiz Show".
		assertEquals(" Quiz Show", text(screen, R.id.txt_create_prog_name));
		screen.findViewById(R.id.rb_create_quiz).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_answer).getVisibility());
		fill(screen, R.id.edit_question, "Capital of India?");
		fill(screen, R.id.edit_option_1, "Mumbai");
		fill(screen, R.id.edit_option_2, "Delhi");
		fill(screen, R.id.edit_option_3, "Pune");
		screen.findViewById(R.id.btn_submit).performClick();
		// A quiz without a chosen answer is refused with a toast.
		assertEquals("Please select an Answer to submit", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btn_answer).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("Pune", ((TextView) picker.findViewById(R.id.rb_option_3)).getText().toString());
		// The picker shows one radio per filled option, so with three options the fourth is
		// hidden.
		assertEquals(View.GONE, picker.findViewById(R.id.rb_option_4).getVisibility());
		picker.findViewById(R.id.rb_option_2).performClick();
		picker.findViewById(R.id.btn_submit_quiz).performClick();
		assertFalse(picker.isShowing());
		// Choosing option 2 and submitting closes the picker and puts the answer number on the
		// button.
		assertEquals("Correct Answer : 2", text(screen, R.id.btn_answer));

		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("I just created a quiz on #QuizShow: Capital of India? http://bit.example/qs", shareAfterSubmit(screen));
		Quiz sent = ChatRoomApi.getAllQuizzes(context, "5", 0, 10).get(0);
		// The stored quiz has type 1, its question and third option, correct answer 2, and the
		// creator's name.
		assertEquals("1 Capital of India? Pune 2 Asha", sent.getType() + " " + sent.getQuestion() + " " + sent.getOpt3() + " "
				+ sent.getCorrectAnswer() + " " + sent.getCreatedBy());
	}

	@Test
	public void pollNeedsAQuestionAndTwoOptionsThenReachesTheServerAndIsShared() throws Exception {
		CreateQuiz screen = open();
		// Poll is the default mode, so the answer button stays hidden until the quiz radio is
		// picked.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_answer).getVisibility());
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please enter Question", ShadowToast.getTextOfLatestToast());
		fill(screen, R.id.edit_question, "Who wins tonight?");
		fill(screen, R.id.edit_option_1, "Red");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please enter atleast Two options", ShadowToast.getTextOfLatestToast());
		// Both refusals happen on the client: the server still holds no quiz.
		assertTrue(ChatRoomApi.getAllQuizzes(context, "5", 0, 10).isEmpty());

		fill(screen, R.id.edit_option_2, "Blue");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("I just created a poll on #QuizShow: Who wins tonight? http://bit.example/qs", shareAfterSubmit(screen));
		Quiz sent = ChatRoomApi.getAllQuizzes(context, "5", 0, 10).get(0);
		// The stored poll has type 2 and a correct answer of 0.
		assertEquals("2 Who wins tonight? Blue 0", sent.getType() + " " + sent.getQuestion() + " " + sent.getOpt2() + " " + sent.getCorrectAnswer());
	}
}
