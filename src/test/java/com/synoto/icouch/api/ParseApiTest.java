/*
 * Checks the parse-only api methods on JSON already in memory, with no server, by building answers
 * in the server's field names and asserting the beans and preferences that come back. Each test
 * hands one JSON object to one static parse method and reads the result through the bean getters.
 * Fields that pack two values use the "#$URL:" separator, and several assertions pin which feed or
 * media types are split on it. Robolectric supplies the application context that parseStoreData
 * needs to write the app's shared preferences.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.FilterTimeline;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.TimelineFeed;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parse-only api methods, on answers in the server's shapes. */
@RunWith(RobolectricTestRunner.class)
public class ParseApiTest {

	/**
	 * Builds one active program row whose id and "P"-prefixed name both come from the given
	 * number, so prog(3) has id "3" and name "P3".
	 */
	private static String prog(int id) {
		return "{\"ProId\":\"" + id + "\",\"ProName\":\"P" + id + "\",\"IsActive\":\"1\"}";
	}

	@Test
	public void storeDataPlacesBannersAndAdUnitsAndSavesAppSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject store = new JSONObject("{\"data\":[" + prog(1) + "," + prog(2) + "," + prog(3) + "," + prog(4) + "],"
				+ "\"brand\":[{\"AdId\":\"b1\",\"Title\":\"2\",\"PageHeader\":\"Brand\"}],"
				+ "\"adunit\":{\"AutoId\":\"a1\",\"AdUnit\":\"unit\",\"AdFrom\":\"1\",\"IsStart\":\"1\",\"RepeatOn\":\"2\"},"
				+ "\"app\":[{\"PostType\":\"0\",\"FacebookPageUrl\":\"http://fb.example/page\",\"Critical\":\"1\","
				+ "\"FacebookAdvertismentAppId\":\"ios=x;and=page-unit;type=2\",\"FlurryAppId\":\"ios=y\",\"AppLogo\":\"alias\"}],"
				+ "\"message\":[{\"Type\":\"12\",\"Popup\":\" Welcome \"}],"
				+ "\"event\":[{\"Display\":\"NorvoNia\",\"Value\":\"1\"}]}");

		// The result mixes program rows with a banner row and ad rows. The assertions pin the
		// order [ad, P1, banner, ad, P2, P3, ad, P4]: 4 programs + 1 banner + 3 ad rows = 8. Ad
		// rows have type 1 and sit at 0, 3 and 6, and the banner row has type 3 and carries its
		// BannerContent.
		ArrayList<Program> progs = ProgramApi.parseStoreData(context, store);

		// The ad unit at its start place and after every two rows; the banner at its 1-based "Title" place.
		assertEquals(8, progs.size());
		assertEquals(1, progs.get(0).getAdBannerType());
		assertEquals("1", progs.get(1).getId());
		assertEquals(3, progs.get(2).getAdBannerType());
		assertEquals("b1", progs.get(2).getBannerContent().getId());
		assertEquals(1, progs.get(3).getAdBannerType());
		assertEquals(1, progs.get(6).getAdBannerType());
		assertEquals("4", progs.get(7).getId());

		// parseStoreData writes the "app", "message" and "event" sections into the app's shared
		// preferences file, so the assertions read them back from there and not from the returned
		// list.
		SharedPreferences prefs = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("chatSettignsType", 0));
		assertEquals("http://fb.example/page", prefs.getString("fbPageUrl", null));
		assertTrue(prefs.getBoolean("isAppUpdateMandatory", false));
		// The banner id and type are both cut from the one "FacebookAdvertismentAppId" value: the
		// "and=" segment gives "page-unit" and the "type=" segment gives 2.
		assertEquals("page-unit", prefs.getString("bottomPageAdBannerId", null));
		assertEquals(2, prefs.getInt("bottomPageAdBannerType", 0));
		assertTrue(prefs.getBoolean("isAdBannerEnabledPage", false));
		assertFalse(prefs.getBoolean("isAdBannerEnabledPopup", true));
		assertTrue(prefs.getBoolean("isVideoAdEnabled", false));
		// The popup text of the message with Type 12 is stored trimmed, so " Welcome " becomes
		// "Welcome".
		assertEquals("Welcome", prefs.getString("msgRegisterText", null));
		assertTrue(prefs.getBoolean("isEventTrackingNorvonia", false));
	}

	@Test
	public void programListSkipsNothingAndActiveFilterDropsInactive() throws Exception {
		// The second row has no name and is inactive, yet the list parser still keeps it. Only
		// getActiveProgramsOnly drops it.
		ArrayList<Program> progs = ProgramApi.parseProgramListResponse(new JSONObject("{\"data\":[" + prog(1)
				+ ",{\"ProId\":\"2\",\"IsActive\":\"0\"}]}"));
		assertEquals(2, progs.size());
		assertEquals(1, ProgramApi.getActiveProgramsOnly(progs).size());
		// An answer with no "data" array gives an empty list, not null.
		assertTrue(ProgramApi.parseProgramListResponse(new JSONObject("{}")).isEmpty());
	}

	@Test
	public void notificationsSplitMediaAndThumbnailForType3() throws Exception {
		// Only FeedType 3 is split at "#$URL:" into media path and thumbnail. The FeedType 1 row
		// keeps its whole Url, separator included, as the media path.
		ArrayList<AppNotification> list = NotificationApi.parseUserNotificationsData(new JSONObject("{\"data\":["
				+ "{\"NotId\":\"1\",\"FeedType\":\"3\",\"Url\":\"http://m.example/v.mp4#$URL:http://m.example/t.jpg\"},"
				+ "{\"NotId\":\"2\",\"FeedType\":\"1\",\"Url\":\"http://m.example/a#$URL:b\",\"Header\":\"Hi\"}]}"));
		assertEquals(2, list.size());
		assertEquals("http://m.example/v.mp4", list.get(0).getMediaPath());
		assertEquals("http://m.example/t.jpg", list.get(0).getThumbnail());
		assertEquals("http://m.example/a#$URL:b", list.get(1).getMediaPath());
	}

	@Test
	public void timelineFeedsFiltersAndLikes() throws Exception {
		// The FeedType 4 row splits both Url (media, thumbnail) and Header (link title, subtitle),
		// and turns the "Likes" and "IsLike" strings into an int and a boolean. The FeedType 5 row
		// becomes banner type 3 and takes its link title from Description, leaving the description
		// empty.
		ArrayList<TimelineFeed> feeds = TimelineApi.parseGetTimelineFeeds(new JSONObject("{\"data\":["
				+ "{\"FeedId\":\"f1\",\"FeedType\":\"4\",\"Url\":\"v.mp4#$URL:t.jpg\",\"Header\":\"Title#$URL:Sub\",\"Likes\":\"3\",\"IsLike\":\"1\"},"
				+ "{\"FeedId\":\"f2\",\"FeedType\":\"5\",\"Header\":\"3\",\"Description\":\"Link#$URL:More\"}]}"));
		assertEquals("v.mp4", feeds.get(0).getMediaPath());
		assertEquals("t.jpg", feeds.get(0).getThumbnail());
		assertEquals("Title", feeds.get(0).getLinkTitle());
		assertEquals("Sub", feeds.get(0).getLinkSubTitle());
		assertEquals(3, feeds.get(0).getLikes());
		assertTrue(feeds.get(0).isLike());
		assertEquals(3, feeds.get(1).getAdBannerType());
		assertEquals("Link", feeds.get(1).getLinkTitle());
		assertEquals("", feeds.get(1).getDescription());

		ArrayList<FilterTimeline> filters = TimelineApi.parseTimelineFilters(new JSONObject("{\"data\":[{\"Display\":\"All\",\"Value\":\"0\"}]}"));
		assertEquals("All", filters.get(0).getDisplay());
		// A liker's "Image" value serves both as the user token and, with ".jpg" appended, as the
		// image name: "tok1" gives "tok1.jpg".
		ArrayList<Follower> likes = TimelineApi.parseLikedByFeedList(new JSONObject("{\"data\":[{\"Name\":\"Ann\",\"Image\":\"tok1\"}]}"));
		assertEquals("tok1.jpg", likes.get(0).getImage());
		assertEquals("tok1", likes.get(0).getUserToken());
	}

	@Test
	public void bannerContentTakesTheFirstBrand() throws Exception {
		// Only the first element of "brand" is read; the second ("b2") is ignored.
		BannerContent banner = BannerContentApi.parseBannerContentData(new JSONObject(
				"{\"brand\":[{\"AdId\":\"b1\",\"ProId\":\"7\",\"PageHeader\":\"Head\",\"IsLike\":\"1\"},{\"AdId\":\"b2\"}]}"));
		assertEquals("b1", banner.getId());
		assertEquals("Head", banner.getPageHeader());
		assertTrue(banner.isLike());
		// An empty "brand" array gives null rather than an empty BannerContent.
		assertNull(BannerContentApi.parseBannerContentData(new JSONObject("{\"brand\":[]}")));
	}

	@Test
	public void chatsKeepTheirTypesAndSchedule() throws Exception {
		// Fields shared by every chat row, so each row differs only in FeedId, MediaType and
		// MediaUrl.
		String base = "\"Name\":\"Ann\",\"Message\":\"hi\",\"DateTime\":\"01-01-2026 10:00:00\",\"LikeCount\":\"2\",\"IsLike\":\"1\",\"Me\":\"0\",\"IsSpam\":\"0\",\"IsFlag\":\"0\"";
		// The schedule id "s1" and program id "p1" come from the arguments, not from the rows, and
		// are stamped on every Message.
		ArrayList<Message> chats = ChatRoomApi.parseGetChats(new JSONObject("{\"data\":["
				+ "{\"FeedId\":\"1\",\"MediaType\":\"0\",\"MediaUrl\":\"\"," + base + "},"
				+ "{\"FeedId\":\"2\",\"MediaType\":\"0\",\"MediaUrl\":\"img.jpg\"," + base + "},"
				+ "{\"FeedId\":\"3\",\"MediaType\":\"103\",\"MediaUrl\":\"v.mp4#$URL:t.jpg\"," + base + "},"
				+ "{\"FeedId\":\"4\",\"MediaType\":\"105\",\"MediaUrl\":\"s.png\"," + base + "},"
				+ "{\"FeedId\":\"5\",\"MediaType\":\"3\",\"MediaUrl\":\"\"," + base + "},"
				+ "{\"FeedId\":\"6\"}]}"), "s1", "p1");
		// The sixth row carries only a FeedId and is dropped, which leaves five messages in input
		// order.
		assertEquals(5, chats.size());
		// MediaType 0 maps to type 1 with an empty MediaUrl and to type 2 with a url. Types 103
		// and 105 are kept as they are, with 103's url split into video and thumbnail. The
		// MediaType 3 row is told apart by user type 3.
		assertEquals(1, chats.get(0).getType());
		assertEquals(2, chats.get(1).getType());
		assertEquals(103, chats.get(2).getType());
		assertEquals(2, chats.get(2).getUserType());
		assertEquals("v.mp4", chats.get(2).getMediaPath());
		assertEquals("t.jpg", chats.get(2).getThumbnail());
		assertEquals(105, chats.get(3).getType());
		assertEquals(3, chats.get(4).getUserType());
		assertEquals("s1", chats.get(0).getScheduleId());
		assertEquals("p1", chats.get(0).getProgId());
		assertEquals(2, chats.get(0).getLikeCount());
		assertTrue(chats.get(0).isLike());
	}
}
