/*
 * Checks TimelineApi and NotificationApi parsing on answers fetched from the test server. A feed
 * is seeded and a signed-up user likes it and replies to it through ChatRoomApi. The timeline
 * fetch with that user's token must then show the counts and the user's own like. Likers and
 * notifications are fetched by URL through Util and handed to the parse-only methods.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TimelineApi and NotificationApi on the answers the server gives. */
@RunWith(RobolectricTestRunner.class)
public class TimelineApiTest extends ServerTestBase {
	/**
	 * The timeline request with "actid" left open: "1" lists the feeds of a program, "3" lists the
	 * likers of a feed.
	 */
	private static final String TIMELINE = "http://backend.example/web_api/api_timeline.aspx?key=K&actid=";

	@Test
	public void feedsCountTheLikesAndRepliesUsersSent() throws Exception {
		server.addFeed(json("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"ProName\":\"Quiz Show\","
				+ "\"Header\":\"Tonight\",\"Url\":\"img/f1.mp4#$URL:img/f1.jpg\"}"));
		User asha = signUp("9000000061", "Asha");
		ChatRoomApi.setLike(context, "50", "f1", "1");
		Message reply = new Message("Great");
		reply.setId("f1");
		// A reply is sent as a message whose id is the feed id, which is how it counts toward the
		// replies of "f1".
		ChatRoomApi.sendMessage(context, "50", reply, 1, 2);

		// The token in the URL makes isLike true for this user. Likes and replies both read 1
		// after the single like and reply.
		TimelineFeed feed = TimelineApi.parseGetTimelineFeeds(fetch(TIMELINE + "1&proid=5&token=" + asha.getToken())).get(0);
		assertEquals("f1 1 1", feed.getId() + " " + feed.getLikes() + " " + feed.getReplies());
		assertTrue(feed.isLike());
		assertEquals("img/f1.jpg", feed.getThumbnail());
		// The liker row's token and image equal the ones Asha got at sign-up.
		Follower liker = TimelineApi.parseLikedByFeedList(fetch(TIMELINE + "3&feedid=f1")).get(0);
		assertEquals(asha.getToken(), liker.getUserToken());
		assertEquals(asha.getImage(), liker.getImage());
	}

	@Test
	public void notificationsAreListed() throws Exception {
		server.addNotification(json("{\"NotId\":\"n1\",\"FeedType\":\"3\",\"Description\":\"New episode\",\"Url\":\"v.mp4#$URL:t.jpg\"}"));

		// The notification request with token "-1", with no signed-in user involved.
		List<AppNotification> list = NotificationApi.parseUserNotificationsData(
				fetch("http://backend.example/web_api/api_notification.aspx?key=K&token=-1&actid=1"));
		assertEquals("n1 New episode t.jpg", list.get(0).getId() + " " + list.get(0).getDescription() + " " + list.get(0).getThumbnail());
	}
}
