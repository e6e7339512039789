/*
 * Runs ProgramApi against the server that ServerTestBase starts for each test, where program "5"
 * with schedule "50" and name "Quiz Show" already exists. The tests seed buttons, tabs or store
 * data on the server, call the api method that fetches them, and compare the parsed beans. Calls
 * that need a user first sign up, which puts the tokens into prefs. After closePlainHttp, any call
 * that still succeeds must have gone over https.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.ProgButton;
import com.synoto.icouch.bean.ProgSubTab;
import com.synoto.icouch.bean.ProgTab;
import com.synoto.icouch.bean.Program;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProgramApi on the answers the server gives. */
@RunWith(RobolectricTestRunner.class)
public class ProgramApiTest extends ServerTestBase {
	/**
	 * The store request with its "actid" value left open, so the test appends it ("20") before
	 * fetching.
	 */
	private static final String STORE = "http://service.example/web_api/api_program.aspx?key=K&token=-1&actid=";

	@Test
	public void buttonsAndTabsComeWithTheirRows() throws Exception {
		// Seeds one button of program "5" with list type 2 and a single data row.
		// getProgButtonData must be called with that same button id and type to get the row back.
		server.addButton("5", json("{\"ButtonId\":\"b1\",\"ListType\":\"2\",\"Header\":\"Judges\",\"ButtonImage\":\"img/b1.png\"}"),
				new JSONArray("[{\"Name\":\"Judge A\",\"Image\":\"img/a.png\",\"Description\":\"Singer\"}]"));
		server.addTab("5", json("{\"TabId\":\"t1\",\"TabType\":\"1\",\"Header\":\"Feeds\"}"),
				new JSONArray("[{\"ListId\":\"l1\",\"ListType\":\"3\",\"Header\":\"Latest\"}]"));

		ProgButton button = ProgramApi.getProgButtonDetails(context, "5").getArrProgButton().get(0);
		assertEquals("b1 2 Judges", button.getId() + " " + button.getType() + " " + button.getHeader());
		assertEquals("Singer", ProgramApi.getProgButtonData(context, "b1", 2).getArrProgButtonData().get(0).getDescription());
		ProgTab tab = ProgramApi.getProgTabDetails(context, "5").get(0);
		assertEquals("t1 Feeds", tab.getId() + " " + tab.getHeader());
		// A sub-tab lookup takes the tab id, the tab's type (1, as seeded) and the program id
		// together.
		ProgSubTab sub = ProgramApi.getProgSubTabDetails(context, "t1", 1, "5").get(0);
		assertEquals("l1 3 Latest", sub.getId() + " " + sub.getType() + " " + sub.getHeader());
	}

	@Test
	public void participationShowsInTheProgram() {
		signUp("9000000051", "Asha");
		// A fresh user on schedule "50" starts without participation. "1" joins, which gives a
		// count of 1, and "0" leaves, which brings the count back to 0.
		assertFalse(ProgramApi.getProgDataByScheduleId(context, "50").isParticipation());

		assertTrue(ProgramApi.setParticipation(context, "50", "1"));
		Program prog = ProgramApi.getProgDataByScheduleId(context, "50");
		assertTrue(prog.isParticipation());
		assertEquals(1, prog.getPartCount());
		assertTrue(ProgramApi.setParticipation(context, "50", "0"));
		assertEquals(0, ProgramApi.getProgDataByScheduleId(context, "50").getPartCount());
	}

	@Test
	public void tokenCallsGoOverHttps() {
		signUp("9000000053", "Asha");
		// From here plain-http requests fail, so both calls below pass only if they send their
		// token over https.
		closePlainHttp();

		assertTrue(ProgramApi.setParticipation(context, "50", "1"));
		assertTrue(ProgramApi.getProgDataByScheduleId(context, "50").isParticipation());
	}

	@Test
	public void programRequestIsRecordedAndServerTimeIsNow() throws Exception {
		signUp("9000000052", "Asha");

		assertTrue(ProgramApi.setProgRequest(context, "Late Show"));
		// The request is stored on the server under the "program" setting of the signed-in user's
		// token.
		assertEquals("Late Show", server.settings(prefs.getString("user_token", "")).getString("program"));
		// The server time is read back in "dd-MM-yyyy HH:mm:ss" and must lie within one minute of
		// the test machine's clock.
		long time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(ProgramApi.getCurrentServerTime()).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
	}

	@Test
	public void storeDataFromTheServerParses() throws Exception {
		server.setStoreData("app", new JSONArray("[{\"TermsConditionsUrl\":\"http://app.example/terms\"}]"));

		// The first program is the one ServerTestBase seeds, and the seeded "app" section ends up
		// in prefs as "termsUrl" as a side effect of parsing.
		List<Program> progs = ProgramApi.parseStoreData(context, fetch(STORE + "20"));
		assertEquals("Quiz Show", progs.get(0).getName());
		assertEquals("http://app.example/terms", prefs.getString("termsUrl", null));
	}
}
