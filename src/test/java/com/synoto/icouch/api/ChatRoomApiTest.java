/*
 * Checks ChatRoomApi against the server, with one user acting at a time. After signUp, calls act
 * as the newest user, and signIn switches back to an earlier one. Messages, replies, likes,
 * deletions, mentions, memes and stickers are sent on schedule 50 and then read back. Some are
 * read through the list calls and some through the parse methods, which are fed raw bodies fetched
 * from CHATS so the parsers are checked apart from the calls. Other tests cover followers, the
 * room quiz and calls made with no token.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.RoomQuiz;
import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.bean.User;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** ChatRoomApi: chat messages, stickers, followers and the room quiz (quizzes are in QuizApiTest). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomApiTest extends ServerTestBase {
	/**
	 * Raw chat endpoint for schedule 50. Tests append actid and the other parameters and pass the
	 * fetched body to the parse methods.
	 */
	private static final String CHATS = "http://api.chatroom.example/web_api/api_chats.aspx?key=K&scheduleid=50";

	@Test
	public void messagesRepliesAndNewCount() throws Exception {
		User asha = signUp("9000000011", "Asha");
		Message first = ChatRoomApi.sendMessage(context, "50", new Message("Hello all"), 1, 2);
		signUp("9000000012", "Bala");
		Message reply = new Message("Hi Asha");
		reply.setId(first.getId());
		Message replied = ChatRoomApi.getMessageFromJson(new JSONObject(ChatRoomApi.sendMessageNew(context, "50", reply, 1, 2)));
		Message second = ChatRoomApi.sendMessage(context, "50", new Message("Second"), 1, 2);

		// Top-level messages and replies come back together, newest first: second, reply, first.
		List<Message> chats = ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20);
		assertEquals(Arrays.asList(second.getId(), replied.getId(), first.getId()),
				Arrays.asList(chats.get(0).getId(), chats.get(1).getId(), chats.get(2).getId()));
		assertEquals("Asha", chats.get(2).getUserName());
		// isMine is false for the first message because the reader is now the second user; the
		// reply below is that user's, so it is mine.
		assertFalse(chats.get(2).isMine());
		assertEquals(1, chats.get(2).getReplyCount());
		// With 1 in place of 0, two of the three messages come back.
		assertEquals(2, ChatRoomApi.getMessages(context, "5", "50", 1, 1, 20).size());
		List<Message> replies = ChatRoomApi.getMessageReplies(context, "50", first.getId(), 0, 20);
		assertEquals(replied.getId(), replies.get(0).getId());
		assertTrue(replies.get(0).isMine());
		// Called with the first user's token, it counts the two messages newer than the first one.
		assertEquals(2, ChatRoomApi.getMoreChatCount(asha.getTokenOld(), "50", first.getId()));
		// The raw body fetched with the first user's token marks that user's message as mine,
		// unlike the list read as the second user.
		List<Message> parsed = ChatRoomApi.parseGetChats(fetch(CHATS + "&actid=1&token=" + asha.getTokenOld()), "50", "5");
		assertTrue(parsed.get(2).isMine());
	}

	@Test
	public void likesCountAndListWhoLiked() throws Exception {
		signUp("9000000013", "Asha");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Like me"), 1, 2);
		signUp("9000000014", "Bala");
		// The second user likes the message, so that user's list shows it liked with count 1.
		// Sending 0 later takes the like back.
		ChatRoomApi.setLike(context, "50", msg.getId(), "1");

		Message seen = ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0);
		assertTrue(seen.isLike());
		assertEquals(1, seen.getLikeCount());
		// actid 13 with a feedid lists the users who liked that message.
		List<Follower> likedBy = ChatRoomApi.parseLikedByChatList(fetch(CHATS + "&actid=13&feedid=" + msg.getId()));
		assertEquals("Bala", likedBy.get(0).getUserName());
		ChatRoomApi.setLike(context, "50", msg.getId(), "0");
		assertEquals(0, ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0).getLikeCount());
	}

	@Test
	public void onlyTheAuthorDeletes() {
		User asha = signUp("9000000015", "Asha");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Oops"), 1, 2);
		signUp("9000000016", "Bala");
		// The second user's delete returns false and leaves the message. After signIn back to the
		// author, the delete succeeds and the list is empty.
		assertFalse(ChatRoomApi.deleteMessage(context, "50", msg.getId()));
		signIn(asha);

		assertTrue(ChatRoomApi.deleteMessage(context, "50", msg.getId()));
		assertTrue(ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).isEmpty());
	}

	@Test
	public void mentionsReachTheMentionedUser() {
		User bala = signUp("9000000017", "Bala");
		signUp("9000000018", "Asha");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Hey @Bala"), 1, 2);
		ChatRoomApi.setMentions(context, "Asha", bala.getToken(), "50", msg.getId());

		// The mention is found only when read by the mentioned user, not by its sender.
		assertTrue(ChatRoomApi.getMentions(context, "50", "Asha", 0, 20).isEmpty());
		signIn(bala);
		List<Message> mentions = ChatRoomApi.getMentions(context, "50", "Bala", 0, 20);
		assertEquals("Hey @Bala", mentions.get(0).getMessage());
	}

	@Test
	public void mentionOfANameWithASpaceIsFound() {
		signUp("9000000021", "Asha");
		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Hey @Bala Rao"), 1, 2);
		ChatRoomApi.setMentions(context, "Asha", "Bala Rao", "50", msg.getId());

		// A mentioned name containing a space is matched whole.
		assertEquals(msg.getId(), ChatRoomApi.getMentions(context, "50", "Bala Rao", 0, 20).get(0).getId());
	}

	@Test
	public void chatCallsKeepTheTokenOffPlainHttpAndTheLog() {
		User asha = signUp("9000000022", "Asha");
		// With plain HTTP closed, the calls must still succeed, and no log line may carry either
		// of the user's tokens as a token= parameter.
		closePlainHttp();

		Message msg = ChatRoomApi.sendMessage(context, "50", new Message("Over TLS"), 1, 2);
		assertEquals(msg.getId(), ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0).getId());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("token=" + asha.getToken()) || item.msg.contains("token=" + asha.getTokenOld()));
		}
	}

	@Test
	public void memeIsServedInTheChatAndCountsInTheActivity() throws Exception {
		signUp("9000000019", "Kiran");
		ChatRoomApi.sendMessage(context, "50", new Message("text"), 1, 2);
		// A second message whose media is then sent with sendMeme becomes the newest and is served
		// as type 2 with the uploaded image.
		Message photo = ChatRoomApi.sendMessage(context, "50", new Message(""), 2, 2);
		ChatRoomApi.sendMeme(context, "50", photo.getId(), file(new byte[] { 1, 2, 3 }).getPath(), "pic", "jpg", "top", "bottom");

		Message shown = ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0);
		assertEquals(2, shown.getType());
		assertArrayEquals(server.image(shown.getMediaPath()), download("http://chat-media.example/" + shown.getMediaPath()));
		// After one text message and one meme, the activity detail comes back as 1, 0 and 2.
		assertEquals(Arrays.asList(1L, 0L, 2L), UserHomeApi.getUserActivityDetail(context));
	}

	@Test
	public void stickersAreListedAndSent() throws Exception {
		server.addSticker("5", json("{\"Id\":\"s1\",\"Message\":\"Smile\",\"Image\":\"img/sticker/s1.png\"}"));
		signUp("9000000020", "Asha");

		List<Sticker> stickers = ChatRoomApi.getStickersFromServer(context, "5", "50");
		assertEquals("Smile", stickers.get(0).getMessage());
		Message sent = ChatRoomApi.getMessageFromJson(new JSONObject(
				ChatRoomApi.sendSticker(context, "50", stickers.get(0).getImage(), stickers.get(0).getMessage(), 2)));
		// A sticker comes back as type 105 and keeps the sticker's image path as its media.
		assertEquals(105, sent.getType());
		assertEquals("img/sticker/s1.png", ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).get(0).getMediaPath());
	}

	@Test
	public void followersArePagedInFollowOrder() {
		for (int i = 0; i < 3; i++) {
			signUp("900000003" + i, "Fan" + i);
			ProgramApi.setParticipation(context, "50", "1");
		}

		// With 1 and 10, the answer starts at the second follower, followed by the third, in the
		// order they followed.
		List<Follower> page = ChatRoomApi.getFollowersByProgram(context, "5", 1, 10);
		assertEquals(Arrays.asList("Fan1", "Fan2"), Arrays.asList(page.get(0).getUserName(), page.get(1).getUserName()));
		// Each follower's image is the Image field of that user's record.
		assertEquals(server.user(page.get(0).getUserToken()).optString("Image"), page.get(0).getImage());
	}

	@Test
	public void roomQuizComesFromItsScheduleAndIsNullWithoutOne() throws Exception {
		server.setRoomQuiz("50", json("{\"Message\":\"Who wins?\",\"Team1\":\"Red\",\"Team2\":\"Blue\",\"Code1\":\"R\",\"Code2\":\"B\"}"));

		RoomQuiz quiz = ChatRoomApi.getRoomQuizData(context, "5", "50");
		// The question and options come from Message, Team1 and Team2, and the second code from
		// Code2.
		assertEquals("Who wins? Red Blue B", quiz.getQuestion() + " " + quiz.getOption1() + " " + quiz.getOption2() + " " + quiz.getCode2());
		// Program 6 with schedule 60 has no room quiz, so null is returned.
		assertNull(ChatRoomApi.getRoomQuizData(context, "6", "60"));
	}

	@Test
	public void withoutTokenNothingIsPosted() {
		// With no one signed up there is no token: sending returns null and nothing reaches the
		// list.
		assertNull(ChatRoomApi.sendMessage(context, "50", new Message("anonymous"), 1, 2));
		assertTrue(ChatRoomApi.getMessages(context, "5", "50", 1, 0, 20).isEmpty());
	}
}
