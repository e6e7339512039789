/*
 * Loads store data into ProgDataSource the way the app does and checks lookups, follow counts and
 * search suggestions against it. setUp parses three programs and a banner into four rows, opens
 * the database and stores them. Banner rows are not kept, so auto ids start with the first
 * program. tearDown closes the database after every test.
 */
package com.synoto.icouch.database;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.database.Cursor;

import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Program;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgDataSourceTest {

	private ProgDataSource db;

	@Before
	public void setUp() throws Exception {
		// The store data as SplashScreen loads it: two active programs, one inactive, and a banner.
		JSONObject store = new JSONObject("{\"data\":["
				+ "{\"ProId\":\"11\",\"ScheduleId\":\"s11\",\"ProName\":\"Morning News\",\"IsActive\":\"1\",\"ParticipantCount\":\"4\",\"IsParticipant\":\"0\"},"
				+ "{\"ProId\":\"22\",\"ScheduleId\":\"s22\",\"ProName\":\"Evening Quiz\",\"IsActive\":\"1\",\"ParticipantCount\":\"0\",\"IsParticipant\":\"1\"},"
				+ "{\"ProId\":\"33\",\"ScheduleId\":\"s33\",\"ProName\":\"Old News\",\"IsActive\":\"0\"}],"
				+ "\"brand\":[{\"AdId\":\"9\",\"Title\":\"1\"}]}");
		// Four rows: three programs plus the banner at Title "1". The "brand" section has no ad
		// unit, so no ad rows are added.
		List<Program> progs = ProgramApi.parseStoreData(RuntimeEnvironment.getApplication(), store);
		assertEquals(4, progs.size());
		db = new ProgDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.addAllPrograms(progs);
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void storesProgramsWithoutBannersAndFindsThemById() {
		// Lookups are by the program's ProId; "9" is the banner's AdId and finds nothing because
		// banners are skipped.
		Program prog = db.getProgramByProgId("22");
		assertEquals("Evening Quiz", prog.getName());
		assertEquals("s22", db.getScheduleIdByProgId("22"));
		// The follow flag comes from "IsParticipant": "1" makes program 22 followed, although its
		// count is 0.
		assertTrue(db.isFollowProg("22"));
		assertNull(db.getProgramByProgId("9"));
		// The banner was not stored, so the first row is program 11.
		assertEquals("11", db.getProgIdByAutoId(1));
	}

	@Test
	public void followAndUnfollowChangeTheCount() {
		assertTrue(db.updateFollow("11", true));
		// Following adds one to the stored count: 4 becomes 5.
		assertEquals(5, db.getProgramByProgId("11").getPartCount());
		assertTrue(db.isFollowProg("11"));
		assertTrue(db.updateFollow("22", false));
		// Unfollowing twice from a count of 0 still leaves 0, and both calls report true.
		assertTrue(db.updateFollow("22", false));
		assertEquals(0, db.getProgramByProgId("22").getPartCount());
		assertFalse(db.isFollowProg("22"));
	}

	@Test
	public void searchMatchesActiveNamesThenExactProgId() {
		// "news" matches "Morning News" despite the different case. "Old News" matches too but is
		// inactive and left out, so the count is 1.
		Cursor byName = db.getCursorShowsSearch(new String[] { "news" });
		assertEquals(1, byName.getCount());
		byName.moveToFirst();
		assertEquals("Morning News", byName.getString(byName.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		byName.close();

		Cursor byId = db.getCursorShowsSearch(new String[] { "22" });
		assertEquals(1, byId.getCount());
		byId.moveToFirst();
		// The suggestion carries the row's _id, which ProgHome turns back into the prog id.
		assertEquals("22", db.getProgIdByAutoId(byId.getInt(byId.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))));
		byId.close();

		// An exact match on the id of an inactive program still gives no suggestion.
		Cursor inactive = db.getCursorShowsSearch(new String[] { "33" });
		assertEquals(0, inactive.getCount());
		inactive.close();
	}
}
