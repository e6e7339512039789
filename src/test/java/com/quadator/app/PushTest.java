/*
 * Drives the app's push handling end to end under Robolectric. GCMRegistrar.deliverMessage hands a
 * message to the app's receiver, which starts GcmIntentService. runService then idles the main
 * looper, takes that started-service intent and runs the service on it on the test thread. push
 * adds one more step: it reads the activity the service opened and starts it. Each test builds the
 * extras for one message kind (update, quiz, live chat, and the NorvoNia-tagged kind with and
 * without a title) and checks the resulting screen, dialog or notification. The registration test
 * checks that the id reaches both preferences and the server.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** GCM as the stand-in delivers it: the registration id, and each kind of pushed message on its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
	/** Runs what the app's receiver handed to its service, as Android would, and returns the service's intent. */
	private Intent runService() {
		// The receiver's work may be posted to the main looper, so it is run before the started
		// service is looked up; otherwise getNextStartedService could find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(context).getNextStartedService();
		assertNotNull("the receiver started no service", intent);
		assertEquals(GcmIntentService.class.getName(), intent.getComponent().getClassName());
		// handleIntent is called directly, so the service's own work on this thread is done when
		// runService returns. Work it leaves for later is waited for with await by the tests.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
		// The intent is returned so the registration test can read registration_id from it.
		return intent;
	}

	/** Pushes the message and returns the screen the service started for it, started. */
	private <T extends android.app.Activity> T push(Bundle extras, Class<T> screen) {
		GCMRegistrar.deliverMessage(context, extras);
		runService();
		// The service starts the screen on the application context, so it is read from context's
		// shadow and not from an activity's.
		Intent shown = shadowOf(context).getNextStartedActivity();
		assertEquals(screen.getName(), shown.getComponent().getClassName());
		// setup runs create, start and resume, so the screen's popup fragment is attached and its
		// dialog shown when the caller looks it up.
		return Robolectric.buildActivity(screen, shown).setup().get();
	}

	/**
	 * Builds a feed-style message. DateTime is fixed and no test checks it. Url carries whatever
	 * the kind reads from it: a relative image path for type 2, the schedule id for type 6.
	 */
	private static Bundle notification(String id, String type, String description, String url, String header) {
		Bundle extras = new Bundle();
		extras.putString("NotId", id);
		extras.putString("FeedType", type);
		extras.putString("Description", description);
		extras.putString("DateTime", "01-08-2026 20:00:00");
		extras.putString("Url", url);
		extras.putString("Header", header);
		return extras;
	}

	@Test
	public void registrationIdIsStoredAndSentToTheServer() throws Exception {
		// The server keys settings by the user's token, so a user must exist before the id can be
		// sent and read back through server.settings.
		User user = signUp("9000000071", "Kiran");
		// As sign-up does it after the user's tokens are stored.
		GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		// The registration intent carries the id. The service stores it under GCMRegIdPhone and
		// sends it as androidid, as the next asserts check.
		String regId = runService().getStringExtra("registration_id");

		assertTrue(regId.startsWith("standin-gcm-"));
		assertEquals(regId, prefs.getString("GCMRegIdPhone", ""));
		assertEquals(regId, server.settings(user.getToken()).getString("androidid"));
	}

	@Test
	public void updateMessageShowsItsPopupWhichOpensTheImage() throws Exception {
		FragmentActivity page = push(notification("31", "2", "New photos from the set", "img/n/31.jpg", ""), TransparentNotificationPage.class);
		DialogFragment popup = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialogTagNotificationUpdate");
		assertTrue(popup.getDialog().isShowing());
		assertEquals("New photos from the set", ((TextView) popup.getDialog().findViewById(R.id.txt_push_notification)).getText().toString());

		// View starts ZoomImageViewActivity from the page itself and then finishes the page, so
		// both are checked on the page.
		popup.getDialog().findViewById(R.id.btn_push_notification_view).performClick();
		Intent zoom = shadowOf(page).getNextStartedActivity();
		assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("http://media.example/img/n/31.jpg", zoom.getStringExtra("image"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void quizMessageShowsTheQuizAndSendsTheAnswer() throws Exception {
		signUp("9000000072", "Asha");
		Quiz draft = new Quiz();
		draft.setType(1);
		draft.setScheduleid("50");
		draft.setQuestion("Who won the first season?");
		draft.setOpt1("Ravi");
		draft.setOpt2("Meera");
		draft.setAnswer(2);
		Quiz quiz = ChatRoomApi.submitQuizForReview(context, draft);
		// A second user signs up after the quiz is created, so it is this user who receives the
		// push and answers.
		signUp("9000000073", "Bala");

		// Type 6 is a quiz: the notification's id is the quiz, its Url the schedule.
		FragmentActivity page = push(notification(quiz.getId(), "6", "Quiz time", "50", "Quiz Show"), TransparentNotificationPage.class);
		final DialogFragment popup = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialogTagNotificationQuiz");
		final TextView question = (TextView) popup.getDialog().findViewById(R.id.txt_quiz_question);
		// The question text fills in after the dialog appears, so it is polled with await instead
		// of read at once.
		await("the quiz shown", () -> question.getText().toString().equals("Who won the first season?"));
		assertEquals("Quiz Show", ((TextView) popup.getDialog().findViewById(R.id.txt_quiz_header)).getText().toString());
		RadioButton meera = (RadioButton) popup.getDialog().findViewById(R.id.rb_quiz_option_2);
		assertEquals("Meera", meera.getText().toString());
		// Only two options were set, so the third radio button stays hidden.
		assertFalse(((RadioButton) popup.getDialog().findViewById(R.id.rb_quiz_option_3)).isShown());

		meera.performClick();
		popup.getDialog().findViewById(R.id.btn_quiz_submit).performClick();
		// The page finishes after the submit completes, which can be later than the click. Once it
		// has finished, the quiz read back for schedule 50 shows it submitted with option 2.
		await("the popup closed", () -> page.isFinishing());
		Quiz answered = ChatRoomApi.getQuiz(context, "50", quiz.getId());
		assertTrue(answered.isSubmit());
		assertEquals(2, answered.getAnswer());
	}

	@Test
	public void liveChatMessageShowsThePopupThatOpensTheApp() throws Exception {
		Bundle extras = new Bundle();
		// A bundle with Message and ProgName but no NotId or FeedType leads the service to
		// TransparentActivity and its alert dialog, not to TransparentNotificationPage.
		extras.putString("Message", "The live chat of Quiz Show has begun");
		extras.putString("ProgName", "Quiz Show");
		android.app.Activity popup = push(extras, TransparentActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The live chat of Quiz Show has begun", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler may post its work, so the looper is idled before
		// SplashScreen is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash = shadowOf(popup).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("isProgStart", false));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void norvoNiaMessageShowsItsNotification() throws Exception {
		Bundle extras = new Bundle();
		// A NorvoNia-tagged message posts a notification with nt as title and nm as text, and the
		// asserts below show that no screen is opened.
		extras.putString(NorvoNiaAPI.NOTIFICATION_TAG, "true");
		extras.putString("nt", "Quiz Show");
		extras.putString("nm", "Vote for your favourite tonight");
		GCMRegistrar.deliverMessage(context, extras);
		runService();
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Vote for your favourite tonight", shadowOf(shown).getContentText().toString());
		assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
		// Unlike the other kinds, this message starts no activity.
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void norvoNiaMessageWithoutATitleShowsTheAppLabel() throws Exception {
		Bundle extras = new Bundle();
		extras.putString(NorvoNiaAPI.NOTIFICATION_TAG, "true");
		extras.putString("nm", "Vote for your favourite tonight");
		GCMRegistrar.deliverMessage(context, extras);
		runService();
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		// With no nt the title falls back to the app's label.
		assertEquals("iCouch", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
	}
}
