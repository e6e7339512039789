/*
 * Opens the likes list for a chat message or a feed using only extras, and checks who is listed
 * and that tapping a name opens that user's profile. It also checks that a mention from the list
 * is written into the chat page that opened it. Likes are created by signing up users in turn and
 * calling setLike, and each list is read through its laid-out rows once awaitRows sees the
 * expected count.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.User;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LikesPage: who liked a chat message or a timeline feed, from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LikesPageTest extends ServerTestBase {

	/**
	 * listType selects the source; the tests use 1 for a message and 2 for a feed, and the
	 * schedule id may be empty for a feed.
	 */
	static LikesPage open(int listType, String progId, String scheduleId, String feedId) {
		Intent intent = new Intent().putExtra("listType", listType).putExtra("ProgId", progId)
				.putExtra("ScheduleId", scheduleId).putExtra("FeedId", feedId);
		return Robolectric.buildActivity(LikesPage.class, intent).setup().get();
	}

	static void awaitRows(final LikesPage page, final int count) throws Exception {
		// Counts laid-out children, so it only matches while every row fits on screen, as with
		// these small lists.
		await(count + " likes", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) page.findViewById(R.id.lv_likes)).getChildCount() == count;
			}
		});
	}

	static View row(LikesPage page, int index) {
		return ((ListView) page.findViewById(R.id.lv_likes)).getChildAt(index);
	}

	static String name(LikesPage page, int index) {
		return ((TextView) row(page, index).findViewById(R.id.txt_other_follower_name)).getText().toString();
	}

	@Test
	public void likesOfAMessageListWhoLikedAndOpenTheirProfile() throws Exception {
		User asha = signUp("9000000201", "Asha");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Like me"), 1, 2);
		User bala = signUp("9000000202", "Bala");
		// Each like follows the liker's signUp, so two different users like the message.
		ChatRoomApi.setLike(context, "50", msg.getId(), "1");
		signUp("9000000203", "Chen");
		ChatRoomApi.setLike(context, "50", msg.getId(), "1");
		// The author signs back in before the list opens, so the viewer is not one of the likers.
		signIn(asha);

		LikesPage page = open(1, "5", msg.getScheduleId(), msg.getId());
		awaitRows(page, 2);
		assertEquals("Bala Chen", name(page, 0) + " " + name(page, 1));
		assertEquals(View.GONE, page.findViewById(R.id.txt_no_likes).getVisibility());

		row(page, 0).findViewById(R.id.txt_other_follower_name).performClick();
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(ProfilePage.class.getName(), profile.getComponent().getClassName());
		// The profile is opened with the liker's old token as userToken.
		assertEquals(bala.getTokenOld(), profile.getStringExtra("userToken"));
	}

	@Test
	public void likesOfAFeedListWhoLiked() throws Exception {
		server.addFeed(new JSONObject("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"ProName\":\"Quiz Show\",\"Header\":\"Tonight\"}"));
		signUp("9000000204", "Bala");
		ChatRoomApi.setLike(context, "50", "f1", "1");
		signUp("9000000205", "Asha");
		ChatRoomApi.setLike(context, "50", "f1", "1");

		LikesPage page = open(2, "5", "", "f1");
		awaitRows(page, 2);
		assertEquals("Bala Asha", name(page, 0) + " " + name(page, 1));
		// No mention of oneself.
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.btn_other_mention).getVisibility());
		// The second row is the signed-in user, the last one signed up, so its mention button is
		// hidden.
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.btn_other_mention).getVisibility());
	}

	@Test
	public void mentionFromTheListGoesToTheChatThatOpenedIt() throws Exception {
		User asha = signUp("9000000206", "Asha");
		ChatRoomApi.sendMessage(context, "50", new Message("Like me"), 1, 2);
		signUp("9000000207", "Bala");
		// The message is read back rather than taken from sendMessage, and read again after
		// signIn, so the copy put in the intent is the one the author gets.
		Message msg = ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0);
		ChatRoomApi.setLike(context, "50", msg.getId(), "1");
		signIn(asha);
		msg = ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0);
		Intent thread = new Intent().putExtra("com.quadator.app.Message", msg).putExtra("ScheduleId", "50")
				.putExtra("ProgId", "5").putExtra("ProgName", "Quiz Show");
		ChatPage chat = Robolectric.buildActivity(ChatPage.class, thread).setup().get();

		// The like count starts the likes list; the started intent is then built into LikesPage by
		// hand.
		chat.findViewById(R.id.fl_txt_other_like_count).performClick();
		Intent likes = shadowOf(chat).getNextStartedActivity();
		LikesPage page = Robolectric.buildActivity(LikesPage.class, likes).setup().get();
		awaitRows(page, 1);
		row(page, 0).findViewById(R.id.btn_other_mention).performClick();
		// Mentioning closes the list and puts "@", the name and a space into the chat page's
		// message box.
		assertTrue("the list closes", page.isFinishing());
		assertEquals("@Bala ", ((EditText) chat.findViewById(R.id.edit_message)).getText().toString());
	}
}
