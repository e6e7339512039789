/*
 * Robolectric tests that fix the expected results of Util helpers. They cover token reads from
 * shared preferences, lenient JSON and number parsing, picking one value out of a server setting,
 * server date formatting with the chat time window, and choosing which mention tokens are sent.
 * Each test builds its input inline and checks exact return values, so any change to how a helper
 * treats empty, null or unparsable input fails here.
 */
package com.synoto.icouch.util;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Util rules that the api and database code rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void tokensComeFromPrefsAndAreEmptyWithoutThem() {
		Context context = RuntimeEnvironment.getApplication();
		// This read runs before anything is written, so it checks that a missing token comes back
		// as "" and not as null.
		assertEquals("", Util.getUserTokenNew(context));
		// commit() writes synchronously, so the reads below see these values. The file name and
		// the four keys must match the ones Util reads.
		context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE).edit()
				.putString("user_token", "new").putString("user_token_old", "old")
				.putString("user_dummy_token_new", "dnew").putString("user_dummy_token_old", "dold").commit();
		assertEquals("new", Util.getUserTokenNew(context));
		assertEquals("old", Util.getUserTokenOld(context));
		assertEquals("dnew", Util.getUserDummyTokenNew(context));
		assertEquals("dold", Util.getUserDummyTokenOld(context));
		// The extension is expected to be dropped, so "tok.jpg" gives "tok".
		assertEquals("tok", Util.getUserTokenAsImage("tok.jpg"));
	}

	@Test
	public void jsonStringsNumbersAndBooleans() throws Exception {
		JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":null}");
		assertEquals("x", Util.getJsonString(json, "a"));
		// A JSON null and a missing key are both expected to give "" and not to throw.
		assertEquals("", Util.getJsonString(json, "n"));
		assertEquals("", Util.getJsonString(json, "missing"));
		assertTrue(Util.getBoolFromStr("1"));
		assertFalse(Util.getBoolFromStr("0"));
		// Booleans travel as "1" and "0", and null reads as false.
		assertFalse(Util.getBoolFromStr(null));
		assertEquals("1", Util.getStrFromBool(true));
		assertEquals("0", Util.getStrFromBool(false));
		// Unparsable text is expected to give 0 instead of throwing.
		assertEquals(0, Util.parseInt("x"));
		assertEquals(12L, Util.parseLong("12"));
		assertEquals("", Util.getValidString("null"));
	}

	@Test
	public void androidValueIsFilteredFromServerSetting() {
		// The setting is a list of prefix=value pairs split by ';'. "and=" takes the text up to
		// the next ';' ("unit-7"), and "type=" takes the text up to the end ("2").
		assertEquals("unit-7", Util.getFilteredAndroidValueFromServer("ios=abc;and=unit-7;type=2", "and="));
		assertEquals("2", Util.getFilteredAndroidValueFromServer("ios=abc;and=unit-7;type=2", "type="));
		assertEquals("", Util.getFilteredAndroidValueFromServer("ios=abc", "and="));
		assertEquals("", Util.getFilteredAndroidValueFromServer("", "and="));
	}

	@Test
	public void serverDatesAndChatWindow() {
		// Server dates use dd-MM-yyyy HH:mm:ss, and text that does not parse is expected to give
		// "".
		assertEquals("05 Mar 10:30", Util.getDisplayStringFromDate("05-03-2026 10:30:00", "dd MMM HH:mm"));
		assertEquals("", Util.getDisplayStringFromDate("not a date", "dd MMM"));
		String start = "05-03-2026 10:00:00", end = "05-03-2026 11:00:00";
		// The window is half-open: the start second counts as running, while the second before it
		// and the exact end do not.
		assertFalse(Util.isChatRunning(start, end, "05-03-2026 09:59:59"));
		assertTrue(Util.isChatRunning(start, end, "05-03-2026 10:00:00"));
		assertFalse(Util.isChatRunning(start, end, "05-03-2026 11:00:00"));
		assertTrue(Util.isChatEnded(end, "05-03-2026 11:00:00"));
		assertFalse(Util.isChatEnded(end, "05-03-2026 10:59:00"));
	}

	@Test
	public void mentionsStillInTheMessageAreSent() {
		// LinkedHashMap keeps insertion order, so the expected "tok1,tok3" also fixes the order of
		// the joined tokens.
		Map<String, String> mentions = new LinkedHashMap<String, String>();
		mentions.put("tok1", "@Ann ");
		mentions.put("tok2", "@Bob ");
		mentions.put("tok3", "@Cy ");
		// "@Bob " no longer appears in the message, so tok2 is dropped; a message with no match
		// gives "".
		assertEquals("tok1,tok3", Util.getMentionsStringFromMap(mentions, "@Ann and @Cy hello"));
		assertEquals("", Util.getMentionsStringFromMap(mentions, "nobody"));
	}
}
