/*
 * Checks the profile screen against the test server: what one's own profile shows, how edits of
 * name, age, gender, birthday and push settings reach the server's user and settings, that its
 * dialogs survive recreation, and what another user's profile shows. Each test signs up through
 * register() and opens the screen for a token through open(). Follows, messages and likes made
 * after a register are expected to belong to that user, which the other-user tests rely on.
 * Results arrive later than the actions that cause them, so server state and list rows are checked
 * through await. row() and text() read the list rows past the header and the labels.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.database.ProgDataSource;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** ProfilePage against the replacement server: own profile, its edits, followed programs, another user's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // the program rows show below the profile's own part
public class ProfilePageTest extends ServerTestBase {

	/**
	 * Adds News Hour with schedule 60 next to Quiz Show. The own-profile test checks that it is
	 * left out while not followed, and the other-user test has Bala follow it.
	 */
	@Before
	public void seedSecondProgram() throws Exception {
		server.addProgram(new JSONObject("{\"ProId\":\"6\",\"ScheduleId\":\"60\",\"ProName\":\"News Hour\",\"IsActive\":\"1\"}"));
	}

	/** Signs up as Register does, keeping the details it stores for the profile. */
	private User register(String mobile, String name) {
		User user = signUp(mobile, name);
		// commit() stores the values before the screen that reads them is built.
		prefs.edit().putString("user_image", user.getImage()).putString("user_name", user.getName()).commit();
		return user;
	}

	private ProfilePage open(String userToken) {
		return Robolectric.buildActivity(ProfilePage.class,
				new Intent(context, ProfilePage.class).putExtra("userToken", userToken)).setup().get();
	}

	/** The program rows of the list (the header row left out). */
	private static View row(ProfilePage page, int index) {
		ListView list = (ListView) page.findViewById(R.id.lv_following_progs);
		// The list's children begin with its header rows, so the header count is added. getChildAt
		// returns null past the last laid-out row, which the tests use to assert that there is no
		// further program; the tall screen qualifier lets the rows be laid out at all.
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(ProfilePage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProfileShowsServerCountsAndFollowedPrograms() throws Exception {
		final User asha = register("9000000101", "Asha");
		// The user follows schedule 50 and sends one chat there, so the screen should read 1 chats
		// and list exactly one followed program.
		ProgramApi.setParticipation(context, "50", "1");
		ChatRoomApi.sendMessage(context, "50", new Message("Hello"), 1, 2);

		final ProfilePage page = open(asha.getToken());
		await("counts and programs", new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.txt_chat_count).equals("1 chats") && row(page, 0) != null;
			}
		});
		assertEquals("Asha", text(page, R.id.edit_profile_name));
		assertEquals("Quiz Show", text(row(page, 0), R.id.txt_prog_name));
		// News Hour, seeded but not followed, must not appear as a second row.
		assertNull("only followed programs", row(page, 1));
		// On one's own profile a followed program's row offers unfollow.
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.fl_unfollow_prog).getVisibility());
	}

	@Test
	public void editsOfNameAgeGenderAndPushReachTheServer() throws Exception {
		final User asha = register("9000000102", "Asha");
		final ProfilePage page = open(asha.getToken());

		((EditText) page.findViewById(R.id.edit_profile_name)).setText("Asha K");
		page.findViewById(R.id.btn_save_name).performClick();
		// The new name must reach both the server's copy and the stored user_name.
		await("name", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.user(asha.getToken()).getString("Name").equals("Asha K")
						&& prefs.getString("user_name", "").equals("Asha K");
			}
		});

		// Row 12 of the age list and row 1 of the gender list must give DOB 25 and Gender 2 on the
		// server, and the labels Age: 25 and Gender: Female.
		pick(page, R.id.txt_profile_age, 12);
		pick(page, R.id.txt_profile_gender, 1);
		await("age and gender", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject user = server.user(asha.getToken());
				return user.getString("DOB").equals("25") && user.getString("Gender").equals("2");
			}
		});
		assertEquals("Age: 25", text(page, R.id.txt_profile_age));
		assertEquals("Gender: Female", text(page, R.id.txt_profile_gender));

		// A birthday sets the age it gives today.
		page.findViewById(R.id.btn_profile_birthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) page.getSupportFragmentManager()
				.findFragmentByTag("birthday")).getDialog();
		// 1 January thirty years back has always passed by today, so the age sent is exactly 30 on
		// any date the test runs.
		final Calendar now = Calendar.getInstance();
		dialog.updateDate(now.get(Calendar.YEAR) - 30, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("age from birthday", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.user(asha.getToken()).getString("DOB").equals("30");
			}
		});

		// Unticking quizzes must send iq 0 and store pushSettingsQuiz false; the other two
		// settings, iu and ia, must stay 1, as checked after.
		page.findViewById(R.id.chk_push_quizzes).performClick();
		await("push settings", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject settings = server.settings(asha.getToken());
				return "0".equals(settings.optString("iq")) && !prefs.getBoolean("pushSettingsQuiz", true);
			}
		});
		JSONObject settings = server.settings(asha.getToken());
		assertEquals("1 1", settings.getString("iu") + " " + settings.getString("ia"));
	}

	@Test
	public void genderAndBirthdayDialogsWorkAfterARotation() throws Exception {
		final User asha = register("9000000103", "Asha");
		// The controller is kept so the same activity can be recreated below.
		ActivityController<ProfilePage> controller = Robolectric.buildActivity(ProfilePage.class,
				new Intent(context, ProfilePage.class).putExtra("userToken", asha.getToken())).setup();
		controller.get().findViewById(R.id.txt_profile_gender).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity as a rotation does, so the gender dialog
		// must be found again by its tag in the new activity's fragment manager.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		View gender = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("singleSelect")).getView();
		assertEquals(controller.get().getString(R.string.title_select_gender), text(gender, R.id.txt_dialog_title));
		// The restored list still holds its two gender choices.
		assertEquals(2, ((ListView) gender.findViewById(R.id.lv_single_select)).getCount());
		shadowOf((ListView) gender.findViewById(R.id.lv_single_select)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A tap in the restored dialog must still close it.
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("singleSelect"));

		controller.get().findViewById(R.id.btn_profile_birthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The birthday dialog is recreated the same way, and a date picked in the restored picker
		// must still give age 30 on the server.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
				.findFragmentByTag("birthday")).getDialog();
		dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 30, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("age from birthday", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.user(asha.getToken()).getString("DOB").equals("30");
			}
		});
	}

	/** Opens the age or gender list and taps the row at position. */
	private static void pick(ProfilePage page, int field, int position) {
		page.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The age list and the gender list are both found under the singleSelect tag.
		DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("singleSelect");
		ListView list = (ListView) dialog.getView().findViewById(R.id.lv_single_select);
		// performItemClick needs a row view, so one is made fresh from the adapter; position is
		// passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the dialog closes", page.getSupportFragmentManager().findFragmentByTag("singleSelect"));
	}

	@Test
	public void unfollowFromTheListReachesTheServerAndATapOpensTheProgram() throws Exception {
		final User asha = register("9000000103", "Asha");
		ProgramApi.setParticipation(context, "50", "1");
		final ProgDataSource db = new ProgDataSource(context);
		db.open();
		// The program is also stored locally as followed, so the check after unfollowing can see
		// the local record cleared as well.
		db.addProgram(ProgramApi.getProgDataByScheduleId(context, "50"));
		final ProfilePage page = open(asha.getTokenOld());
		await("program row", new Callable<Boolean>() {
			public Boolean call() {
				return row(page, 0) != null;
			}
		});

		row(page, 0).findViewById(R.id.fl_unfollow_prog).performClick();
		// An unfollow tap first asks for confirmation, and only the positive button goes on.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("unfollowed on the server and stored", new Callable<Boolean>() {
			public Boolean call() {
				// Both sides are checked: the server no longer has the user taking part in
				// schedule 50, and the local table no longer has program 5 followed.
				return !ProgramApi.getProgDataByScheduleId(context, "50").isParticipation() && !db.isFollowProg("5");
			}
		});
		// Pending main-thread work is run so the row shows its refreshed buttons.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.fl_follow_prog).getVisibility());
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.fl_unfollow_prog).getVisibility());

		// A tap on the program opens it.
		ListView list = (ListView) page.findViewById(R.id.lv_following_progs);
		// The position counts the header row, so the first program is at 1.
		list.performItemClick(row(page, 0), 1, 0);
		Intent prog = shadowOf(page).getNextStartedActivity();
		assertEquals(ProgHome.class.getName(), prog.getComponent().getClassName());
		// The program opened is handed on under the ChildData extra, with id 5.
		assertEquals("5", ((Program) prog.getParcelableExtra("com.quadator.app.ChildData")).getId());
		db.close();
	}

	@Test
	public void anotherUsersProfileShowsTheirProgramsReadOnly() throws Exception {
		User bala = register("9000000104", "Bala");
		// Bala follows schedule 60, and then Asha signs up and follows 50, so Bala's page must
		// list only News Hour.
		ProgramApi.setParticipation(context, "60", "1");
		register("9000000105", "Asha");
		ProgramApi.setParticipation(context, "50", "1");

		final ProfilePage page = open(bala.getTokenOld());
		await("Bala's program", new Callable<Boolean>() {
			public Boolean call() {
				return row(page, 0) != null;
			}
		});
		assertEquals("News Hour", text(row(page, 0), R.id.txt_prog_name));
		assertNull(row(page, 1));
		// Another user's profile hides the follow controls on each row and the whole own-profile
		// section.
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.rl_prog_item_top_right).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_profile_mine).getVisibility());
	}

	@Test
	public void anotherUsersProfileFromALikesListShowsTheirPictureAndName() throws Exception {
		User bala = register("9000000106", "Bala");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Like me"), 1, 2);
		// Bala likes his own message, so the likes list shows him as the one liker.
		ChatRoomApi.setLike(context, "50", msg.getId(), "1");
		register("9000000107", "Asha");

		LikesPage likes = LikesPageTest.open(1, "5", "50", msg.getId());
		LikesPageTest.awaitRows(likes, 1);
		LikesPageTest.row(likes, 0).findViewById(R.id.txt_other_follower_name).performClick();
		// The tap on the liker's name starts ProfilePage, which is built from that very intent.
		ProfilePage page = Robolectric.buildActivity(ProfilePage.class, nextStarted(likes)).setup().get();
		await("Bala's name", () -> text(page, R.id.txt_profile_name).equals("Bala"));
		// The picture view's tag carries the full image URL: the fixed prefix followed by the
		// image path Bala got at sign-up.
		assertEquals("http://app.example/img/profile/" + bala.getImage(), page.findViewById(R.id.img_profile_user).getTag());
	}
}
