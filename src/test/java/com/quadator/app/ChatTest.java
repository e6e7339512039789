/*
 * Exercises a program's chat tab and a message's reply thread end to end against the test server,
 * through ProgHome, ChatPage, CaptureImage and the room quiz dialog. Tests seed messages through
 * ChatRoomApi with post, sign up as a second user, and then open ProgHome with chatTab, which
 * waits until the chat list has settled. serverChat reads the schedule's stored chat back with the
 * newest at index 0, so tests can check what really reached the server. thread and header open
 * ChatPage with the extras a chat row passes and read its header row. color reads the team code
 * stored in the user's server settings.
 */
package com.quadator.app;

import static com.quadator.app.HomeTest.rowText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.util.EmojiUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The chat tab of a program (list, send, stickers, photo, room quiz) and a message's reply thread. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

	/**
	 * A real PNG from the app's resources. It is copied to a temp file for a picked photo, read
	 * directly by CaptureImage, and uploaded as a meme.
	 */
	private static final String PICTURE = "src/main/res/drawable/default_user.png";

	/** Quiz Show (program 5, schedule 50) as the program list hands it to ProgHome. */
	private static Program quizShow() {
		return new Program("5", "50", 1, "", "Quiz Show", "", "", "", "", "", "", "", "", "", "", false, 0, "", "",
				"7", "", "", "", false, "NonFiction", true);
	}

	/**
	 * Kept so tests can pause, restart, recreate or destroy the same ProgHome that chatTab built.
	 */
	private ActivityController<ProgHome> controller;

	/** ProgHome on its chat tab, once the chat list has loaded. */
	private ListView chatTab() throws Exception {
		controller = Robolectric.buildActivity(ProgHome.class,
				new Intent(context, ProgHome.class).putExtra("com.quadator.app.ChildData", quizShow())).setup();
		ProgHome home = controller.get();
		// Tab 1 is the chat tab. The wait needs the loader gone and then either rows or the empty
		// label, so an empty chat still ends the wait.
		home.getSupportActionBar().getTabAt(1).select();
		ListView chat = (ListView) home.findViewById(R.id.lv_chat);
		await("chat loaded", () -> home.findViewById(R.id.loader_chat).getVisibility() == View.GONE
				&& (chat.getCount() > 0 || home.findViewById(R.id.txt_no_chat).getVisibility() == View.VISIBLE));
		return chat;
	}

	private static Activity activityOf(View view) {
		return (Activity) view.getContext();
	}

	private Message post(String text, String parentId) {
		Message msg = new Message(text);
		msg.setId(parentId);
		// Sends as whoever signed up or in last. A parent id set as the message id makes it a
		// reply to that message; null makes a top-level chat line.
		return ChatRoomApi.sendMessage(context, "50", msg, 1, 2);
	}

	private List<Message> serverChat() {
		// Reads up to 100 messages of program 5, schedule 50 from offset 0.
		return ChatRoomApi.getMessages(context, "5", "50", 1, 0, 100);
	}

	@Test
	public void chatListShowsTheNewestAtTheBottomLoadsOlderPagesAndSends() throws Exception {
		signUp("9000000081", "Asha");
		// 32 messages are two more than the first page of 30 holds, which forces an older page.
		for (int i = 1; i <= 32; i++) {
			post("chat " + i, null);
		}
		signUp("9000000082", "Ravi");
		ListView chat = chatTab();
		// The first page holds the newest 30 messages, chat 3 to chat 32, with the newest in the
		// bottom row.
		assertEquals(30, chat.getCount());
		assertEquals("chat 3", rowText(chat, 0, R.id.txt_other_message));
		assertEquals("chat 32", rowText(chat, 29, R.id.txt_other_message));

		// Selecting the top row loads the older page. The remaining chat 1 and chat 2 are added
		// above, making 32 rows.
		chat.setSelection(0);
		await("older page", () -> chat.getCount() == 32);
		assertEquals("chat 1", rowText(chat, 0, R.id.txt_other_message));

		View root = (View) chat.getParent();
		((EditText) root.findViewById(R.id.edit_message)).setText("Hello room");
		root.findViewById(R.id.fl_send_btn).performClick();
		await("sent", () -> chat.getCount() == 33);
		// The sent message is appended as row 32, the server stores it under the sender's name,
		// and the input box is cleared.
		assertEquals("Hello room", rowText(chat, 32, R.id.txt_other_message));
		assertEquals("Hello room", serverChat().get(0).getMessage());
		assertEquals("Ravi", serverChat().get(0).getUserName());
		assertEquals("", ((EditText) root.findViewById(R.id.edit_message)).getText().toString());
	}

	@Test
	public void theChatTabChecksTheUserInWhileItShows() throws Exception {
		User asha = signUp("9000000092", "Asha");
		chatTab();
		// Showing the chat tab must set checkin to 1 and scheduleid to 50 on the server, and set
		// the local flag. Switching back to tab 0 sets checkin to 0 and clears the flag.
		await("checked in", () -> "1".equals(server.settings(asha.getToken()).optString("checkin")));
		assertEquals("50", server.settings(asha.getToken()).getString("scheduleid"));
		assertTrue(prefs.getBoolean("checkInLiveChatRoom", false));

		controller.get().getSupportActionBar().getTabAt(0).select();
		await("checked out", () -> "0".equals(server.settings(asha.getToken()).optString("checkin")));
		assertFalse(prefs.getBoolean("checkInLiveChatRoom", true));
	}

	@Test
	public void withoutAnAccountSendingAsksToRegisterAndSendsOnReturn() throws Exception {
		ListView chat = chatTab();
		View root = (View) chat.getParent();
		((EditText) root.findViewById(R.id.edit_message)).setText("Me too");
		root.findViewById(R.id.fl_send_btn).performClick();
		// Without an account, send opens RegisterHome and nothing is stored on the server; the
		// text is held for later.
		assertEquals(RegisterHome.class.getName(), nextStarted(activityOf(chat)).getComponent().getClassName());
		assertTrue(serverChat().isEmpty());

		// Stopping and restarting the screen acts out a return from registration. Once the screen
		// resumes with an account, the held message must be sent.
		controller.pause().stop();
		signUp("9000000083", "Mira");
		controller.restart().resume();
		await("queued message sent", () -> chat.getCount() == 1);
		assertEquals("Me too", serverChat().get(0).getMessage());
	}

	@Test
	public void aStickerAndAnEmojiGoIntoTheChat() throws Exception {
		server.addSticker("5", json("{\"Id\":\"s1\",\"Message\":\"Bravo\",\"Image\":\"img/sticker/1.png\"}"));
		signUp("9000000084", "Asha");
		ListView chat = chatTab();
		View root = (View) chat.getParent();

		// The smiley and sticker panels exclude each other: opening the stickers hides the
		// smileys.
		root.findViewById(R.id.fl_smiley).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_smiley_chat).getVisibility());
		EditText edit = (EditText) root.findViewById(R.id.edit_message);
		edit.setText("Great ");
		GridView faces = (GridView) root.findViewById(R.id.gridview_faces);
		// Clicking face 2 appends EmojiUtils.FACES[2] after the text already typed rather than
		// replacing it.
		faces.performItemClick(null, 2, 2);
		assertEquals("Great " + EmojiUtils.FACES[2], edit.getText().toString());

		root.findViewById(R.id.fl_sticker).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.rl_smiley_chat).getVisibility());
		GridView stickers = (GridView) root.findViewById(R.id.gridview_stickers);
		await("stickers", () -> stickers.getCount() == 1);
		stickers.performItemClick(null, 0, 0);
		await("sticker sent", () -> chat.getCount() == 1);
		Message sent = serverChat().get(0);
		// A sticker is sent as message type 105 with the sticker's image path as its media, and
		// the sticker panel closes afterwards.
		assertEquals(105, sent.getType());
		assertEquals("img/sticker/1.png", sent.getMediaPath());
		assertEquals(View.GONE, root.findViewById(R.id.rl_sticker_chat).getVisibility());
	}

	@Test
	public void aSeededVideoShowsInTheChatAndOpensThePlayer() throws Exception {
		// MediaUrl packs the video address after u= and the thumbnail path after #$URL:. The play
		// icon must show, and the player must get only the video address.
		server.addChat("50", json("{\"MediaType\":\"103\",\"MediaUrl\":\"u=http://video.example/v.mp4#$URL:img/chat/v.png\","
				+ "\"Name\":\"iCouch\",\"Message\":\"Watch\",\"DateTime\":\"01-01-2026 10:00:00\",\"IsSpam\":\"0\",\"IsFlag\":\"0\"}"));
		ListView chat = chatTab();
		View row = chat.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_other_play).getVisibility());
		row.findViewById(R.id.rl_other_image).performClick();
		Intent player = nextStarted(activityOf(chat));
		assertEquals(AdTechVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://video.example/v.mp4", player.getStringExtra("videoPath"));
	}

	@Test
	public void aPickedPhotoGoesThroughCaptureImageIntoTheChat() throws Exception {
		signUp("9000000085", "Asha");
		ListView chat = chatTab();
		Activity home = activityOf(chat);
		((View) chat.getParent()).findViewById(R.id.fl_photo).performClick();
		// Item 1 of the photo source dialog is the picker, which starts a chooser for a result.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

		// The picked file is a temp copy of PICTURE. Its path must reach CaptureImage as the
		// ImagePath extra.
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), Files.readAllBytes(Paths.get(PICTURE)));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent capture = nextStarted(home);
		assertEquals(CaptureImage.class.getName(), capture.getComponent().getClassName());
		assertEquals(photo.getPath(), capture.getStringExtra("ImagePath"));

		CaptureImage page = Robolectric.buildActivity(CaptureImage.class, capture).setup().get();
		// When the page is opened from a picked photo, the retake button reads Cancel.
		assertEquals("Cancel", ((TextView) page.findViewById(R.id.btn_retake)).getText().toString());
		((EditText) page.findViewById(R.id.edit_capture)).setText("Backstage");
		page.findViewById(R.id.rl_send_btn).performClick();
		// Waits for CaptureImage to finish after send. The server then stores the caption and the
		// media path img/feed/<id>.jpg, and the chat row carries the same path.
		await("photo sent", () -> page.isFinishing());
		assertEquals(1, chat.getCount());
		Message sent = serverChat().get(0);
		assertEquals("Backstage", sent.getMessage());
		assertEquals("img/feed/" + sent.getId() + ".jpg", sent.getMediaPath());
		assertEquals(sent.getMediaPath(), ((Message) chat.getItemAtPosition(0)).getMediaPath());
		ImageView shown = (ImageView) chat.getChildAt(0).findViewById(R.id.img_other_image);
		// Each poll steps the clock 100 ms so batched image answers are delivered. A bitmap 64
		// pixels wide is what the test expects from the served picture.
		await("the photo from the server", () -> { // Volley's ImageLoader hands answers out in 100 ms batches
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64;
		});
	}

	@Test
	public void captureImageButtonsWorkWithNoViewInFocus() throws Exception {
		Intent capture = new Intent(context, CaptureImage.class).putExtra("ImageType", 2).putExtra("ImagePath", PICTURE)
				.putExtra("ScheduleId", "50").putExtra("ProgId", "5");
		CaptureImage page = Robolectric.buildActivity(CaptureImage.class, capture).setup().get();
		// Clears any focus so both buttons are exercised while getCurrentFocus returns null.
		if (page.getCurrentFocus() != null) {
			page.getCurrentFocus().clearFocus();
		}
		assertNull(page.getCurrentFocus());
		page.findViewById(R.id.rl_smiley_btn).performClick();
		// The smiley button must open the emoji grid, and retake must finish the page, even with
		// no focused view.
		assertEquals(View.VISIBLE, page.findViewById(R.id.gridview_emoji).getVisibility());
		page.findViewById(R.id.btn_retake).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theRoomQuizAsksForATeamAndSetsItsCode() throws Exception {
		server.setRoomQuiz("50", json("{\"Message\":\"Whose side are you on?\",\"Team1\":\"Reds\",\"Team2\":\"Blues\","
				+ "\"Code1\":\"FF0000\",\"Code2\":\"0000FF\"}"));
		User user = signUp("9000000086", "Asha");
		ListView chat = chatTab();
		ProgHome home = (ProgHome) activityOf(chat);
		// The quiz dialog is found by its RoomQuiz fragment tag. Its header shows the program
		// name, and option 2 shows Team2.
		DialogFragment quiz = await("room quiz",
				() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RoomQuiz"));
		View view = quiz.getView();
		assertEquals("Quiz Show", ((TextView) view.findViewById(R.id.txt_header)).getText().toString());
		assertEquals("Whose side are you on?", ((TextView) view.findViewById(R.id.txt_question)).getText().toString());
		assertEquals("Blues", ((TextView) view.findViewById(R.id.rb_option_2)).getText().toString());

		// Picking option 2 and submitting must store Code2 as the user's colour and the schedule
		// id in the server settings.
		view.findViewById(R.id.rb_option_2).performClick();
		view.findViewById(R.id.btn_submit).performClick();
		// color stays null until a colour is stored, so this only waits. The next line checks
		// which code was set.
		await("team code set", () -> color(user));
		assertEquals("0000FF", color(user));
		assertEquals("50", server.settings(user.getToken()).getString("scheduleid"));
	}

	@Test
	public void aRotatedRoomQuizIsAskedAgainWithoutASkip() throws Exception {
		server.setRoomQuiz("50", json("{\"Message\":\"Whose side are you on?\",\"Team1\":\"Reds\",\"Team2\":\"Blues\","
				+ "\"Code1\":\"FF0000\",\"Code2\":\"0000FF\"}"));
		User user = signUp("9000000087", "Asha");
		ProgHome first = (ProgHome) activityOf(chatTab());
		await("room quiz", () -> first.getSupportFragmentManager().findFragmentByTag("RoomQuiz"));
		// Clears the log so that only events logged after the recreate are checked.
		ShadowLog.clear();
		// Recreating ProgHome while the quiz is up must ask the quiz again on the chat tab, not
		// count it as skipped.
		controller.recreate();
		ProgHome home = controller.get();
		home.getSupportActionBar().getTabAt(1).select();
		DialogFragment quiz = await("room quiz asked again", () -> {
			// Idles the looper on each poll and accepts the dialog only once its view exists and
			// shows the question.
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment shown = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RoomQuiz");
			return shown != null && shown.getView() != null && "Whose side are you on?".equals(
					((TextView) shown.getView().findViewById(R.id.txt_question)).getText().toString()) ? shown : null;
		});
		// No analytics log entry may report a Room Quiz skip across the recreate.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			assertNotEquals("no skip reported", "logEvent Room Quiz Skipped", item.msg);
		}
		quiz.getView().findViewById(R.id.rb_option_1).performClick();
		quiz.getView().findViewById(R.id.btn_submit).performClick();
		// Answering the re-asked quiz with option 1 must store Code1.
		await("team code set", () -> "FF0000".equals(color(user)));
		controller.pause().stop().destroy();
	}

	/** ChatPage as a chat row opens it (MessageAdapter's extras), once its replies have loaded. */
	private ChatPage thread(Message msg, boolean isChatReply) throws Exception {
		// The extras are the ones a chat row puts in the intent. The hidden loader marks the
		// replies as loaded.
		ChatPage page = Robolectric.buildActivity(ChatPage.class, new Intent(context, ChatPage.class)
				.putExtra("ScheduleId", "50").putExtra("ProgName", "Quiz Show").putExtra("ProgId", "5")
				.putExtra("com.quadator.app.Message", msg).putExtra("isChatReply", isChatReply)).setup().get();
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.edit_message)); // Robolectric keeps no focus of its own
		await("replies loaded", () -> page.findViewById(R.id.loader_chat_page).getVisibility() == View.GONE);
		return page;
	}

	/** The thread's header: row 0 of its list, also when scrolled off screen. */
	private static View header(ChatPage page) {
		ListView replies = (ListView) page.findViewById(R.id.lv_mentions);
		return replies.getAdapter().getView(0, null, replies);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theReplyThreadLoadsMoreRepliesLikesAndDeletes() throws Exception {
		signUp("9000000087", "Asha");
		Message question = post("Who wins?", null);
		// 32 replies to one question, so the thread needs a second page and the question falls on
		// the chat's older page.
		for (int i = 1; i <= 32; i++) {
			post("reply " + i, question.getId());
		}
		signUp("9000000088", "Ravi");
		ListView chat = chatTab();
		chat.setSelection(0); // the replies are in the chat too: the question is on the older page
		await("older page", () -> chat.getCount() == 33);
		// The question's chat row shows its reply count.
		assertEquals("32 replies", rowText(chat, 0, R.id.txt_other_reply_count));
		// Clicking reply on that row starts ChatPage, which is then built from the started intent.
		chat.getAdapter().getView(0, null, chat).findViewById(R.id.fl_other_reply).performClick();
		ChatPage page = Robolectric.buildActivity(ChatPage.class, nextStarted(activityOf(chat))).setup().get();
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.edit_message));
		ListView replies = (ListView) page.findViewById(R.id.lv_mentions);
		// 31 rows are the header plus the newest 30 replies, so row 30 is reply 32.
		await("first page", () -> replies.getCount() == 31);
		assertEquals("Who wins?", text(header(page), R.id.txt_other_message));
		// The reply box starts with a mention of the question's author and a trailing space. The
		// later append completes it.
		assertEquals("@Asha ", text(page.findViewById(android.R.id.content), R.id.edit_message));
		assertEquals("reply 32", rowText(replies, 30, R.id.txt_other_message));

		// Selecting near the top fetches the two oldest replies. 33 rows are the header plus all
		// 32 replies.
		replies.setSelection(2);
		await("more replies", () -> replies.getCount() == 33);
		assertEquals("reply 1", rowText(replies, 1, R.id.txt_other_message));
		assertEquals("reply 32", rowText(replies, 32, R.id.txt_other_message));

		((EditText) page.findViewById(R.id.edit_message)).append("me");
		page.findViewById(R.id.fl_send_btn).performClick();
		// Sending adds row 33. The server then holds 33 replies, and both the thread header and
		// the question's chat row count 33.
		await("reply sent", () -> replies.getCount() == 34);
		assertEquals("@Asha me", rowText(replies, 33, R.id.txt_other_message));
		assertEquals(33, ChatRoomApi.getMessageReplies(context, "50", question.getId(), 0, 100).size());
		assertEquals("33 replies", text(header(page), R.id.txt_other_reply_count));
		assertEquals(33, ((Message) chat.getItemAtPosition(0)).getReplyCount());
		// the new reply is the row shown, not the one before it (the header is row 0)
		await("scrolled to the reply", () -> replies.getLastVisiblePosition() == 33);
		assertEquals(33, replies.getSelectedItemPosition());

		// Liking the header likes the question itself. The like must reach the server and show on
		// the header and on the chat row.
		header(page).findViewById(R.id.tb_other_like).performClick();
		await("liked", () -> serverChat().get(33).getLikeCount() == 1); // the question: oldest of 34
		assertEquals("1 like", text(header(page), R.id.txt_other_like_count));
		assertTrue(((Message) chat.getItemAtPosition(0)).isLike());

		// The last child is the user's own reply. Menu item 0 of the long press deletes it, and
		// the confirm dialog's positive button commits the delete.
		View mine = replies.getChildAt(replies.getChildCount() - 1);
		replies.getOnItemLongClickListener().onItemLongClick(replies, mine, 33, 33);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> ChatRoomApi.getMessageReplies(context, "50", question.getId(), 0, 100).size() == 32);
		// The row leaves the list, 34 down to 33, and the header count drops to 32.
		assertEquals(33, replies.getCount());
		assertEquals("32 replies", text(header(page), R.id.txt_other_reply_count));
	}

	@Test
	public void theThreadMentionsInsertsEmojiAndOpensLikesProfileZoomAndVideo() throws Exception {
		User asha = signUp("9000000089", "Asha");
		Message question = post("Look", null);
		// An empty-text reply then has a meme attached, which makes it the photo reply shown at
		// row 1.
		Message photo = post("", question.getId());
		ChatRoomApi.sendMeme(context, "50", photo.getId(), PICTURE, "pic", "png", "", "");
		User ravi = signUp("9000000090", "Ravi");
		// The thread is opened for a type 103 video message built locally with the question's id.
		// The header shows that video, while the replies come from the server.
		Message video = new Message("50", question.getId(), 103, "Asha", asha.getImage(), "Look", "", "u=http://video.example/v.mp4",
				1, 1, false, false, false, 2, 0);
		ChatPage page = thread(video, false);
		ListView replies = (ListView) page.findViewById(R.id.lv_mentions);
		assertEquals(2, replies.getCount());
		assertEquals("", rowText(replies, 1, R.id.txt_other_message)); // the photo reply, with no text

		EditText edit = (EditText) page.findViewById(R.id.edit_message);
		edit.setText("");
		// Tapping reply on the header puts the mention prefix into the emptied box, and the face
		// click appends after it.
		header(page).findViewById(R.id.txt_other_reply).performClick();
		assertEquals("@Asha ", edit.getText().toString());
		page.findViewById(R.id.fl_smiley).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_smiley_mentions).getVisibility());
		((GridView) page.findViewById(R.id.gridview_faces)).performItemClick(null, 0, 0);
		assertEquals("@Asha " + EmojiUtils.FACES[0], edit.getText().toString());
		page.findViewById(R.id.fl_send_btn).performClick();
		await("reply sent", () -> replies.getCount() == 3);
		// Signing in as the mentioned user checks that the mention arrived. The test then signs
		// back in as the sender for the clicks that follow.
		signIn(asha);
		await("mention reached Asha", () -> ChatRoomApi.getMentions(context, "50", "", 0, 10).size() == 1);
		signIn(ravi);

		// The like count opens LikesPage for the question's id. The author name opens a profile by
		// the author's token, and the image opens the player with the video address.
		header(page).findViewById(R.id.fl_txt_other_like_count).performClick();
		Intent likes = nextStarted(page);
		assertEquals(LikesPage.class.getName(), likes.getComponent().getClassName());
		assertEquals(question.getId(), likes.getStringExtra("FeedId"));
		header(page).findViewById(R.id.txt_other_user).performClick();
		assertEquals(asha.getToken(), nextStarted(page).getStringExtra("userToken"));
		header(page).findViewById(R.id.rl_other_image).performClick();
		Intent player = nextStarted(page);
		assertEquals(AdTechVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://video.example/v.mp4", player.getStringExtra("videoPath"));

		// Row 1's image opens the zoom view with the photo reply's media path.
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.rl_other_image).performClick();
		Intent zoom = nextStarted(page);
		assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("img/feed/" + photo.getId() + ".jpg", zoom.getStringExtra("image"));
	}

	/** The colour the user set on the server, or null. */
	private String color(User user) {
		try {
			JSONObject settings = server.settings(user.getToken());
			// A null settings object or a missing colour both give null, which the waits treat as
			// not set yet.
			return settings == null ? null : settings.optString("color", null);
		} catch (Exception e) {
			// Wraps checked exceptions so that color can be called inside the wait lambdas.
			throw new RuntimeException(e);
		}
	}
}
