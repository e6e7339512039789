/*
 * Starts the app's screens from real intents and checks what each one opens, using the activity
 * starts that Robolectric captures rather than real navigation. seed adds a second program whose
 * chat window runs from one hour before now to one hour after, plus an app store setting.
 * startHome builds the splash activity, takes the intent it starts, checks that it targets AppHome
 * and that the splash is finishing, then builds AppHome from it. The helpers read a row's text or
 * click a row by having the adapter create a fresh view for a position, so the row need not be
 * laid out.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, the home list, its search and drawer, and a banner's content page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

	/**
	 * getView is given no view to reuse, so a new row is inflated each time and shows the
	 * adapter's data for that position, whether or not it is on screen.
	 */
	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int position) {
		// The position is passed as the id too, so listeners that read the id get the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Before
	public void seed() throws Exception {
		// Day-month-year with 24-hour time in the US locale, the form in which ChatStartTime and
		// ChatEndTime are written here.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		// The chat runs from now minus 3600000 ms to now plus 3600000 ms, so this program counts
		// as live whenever the test runs; the live-chat start test depends on this.
		server.addProgram(json("{\"ProId\":\"6\",\"ScheduleId\":\"60\",\"ProName\":\"Family Drama\",\"CatName\":\"Drama\","
				+ "\"IsActive\":\"1\",\"ChatStartTime\":\"" + format.format(new Date(now - 3600000)) + "\",\"ChatEndTime\":\""
				+ format.format(new Date(now + 3600000)) + "\"}"));
		// The app entry carries a page address that home is expected to copy into prefs as
		// fbPageUrl.
		server.setStoreData("app", new JSONArray("[{\"FacebookPageUrl\":\"http://facebook.example/icouch\"}]"));
	}

	/** Starts the launcher activity as Android does and returns the home it opens. */
	private AppHome startHome(Intent launch) throws Exception {
		// setup runs the full start lifecycle before the started intent is read.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		Intent home = nextStarted(splash);
		assertEquals(AppHome.class.getName(), home.getComponent().getClassName());
		// The splash must be finishing so it does not stay behind home.
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(AppHome.class, home).setup().get();
	}

	private Intent launcher() {
		// The package's launch intent, as a launcher uses it, so the manifest decides which
		// activity starts first.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	@Test
	public void launcherLoadsTheStoreAndHomeListsThePrograms() throws Exception {
		AppHome home = startHome(launcher());

		ListView list = (ListView) home.findViewById(R.id.lv_prog_list);
		// Two rows: the program from the shared test state, then the seeded one.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Quiz Show", rowText(list, 0, R.id.txt_prog_name));
		assertEquals("Family Drama", rowText(list, 1, R.id.txt_prog_name));
		assertEquals("http://facebook.example/icouch", prefs.getString("fbPageUrl", null));
		ProgDataSource db = new ProgDataSource(context);
		db.open();
		// Loading at start also stores programs locally, with schedule 60 for program 6.
		assertEquals("60", db.getProgramByProgId("6").getScheduleId());
		db.close();
	}

	@Test
	public void tappingAProgramOpensItsHome() throws Exception {
		ListView list = (ListView) startHome(launcher()).findViewById(R.id.lv_prog_list);
		// Position 1 is the seeded program.
		tap(list, 1);
		// The list's context is the home activity, which is where the started intent is recorded.
		Intent progHome = nextStarted((Activity) list.getContext());

		assertEquals(ProgHome.class.getName(), progHome.getComponent().getClassName());
		// The whole Program travels as the ChildData parcelable.
		Program prog = progHome.getParcelableExtra("com.quadator.app.ChildData");
		assertEquals("6", prog.getId());
		ProgHome page = Robolectric.buildActivity(ProgHome.class, progHome).setup().get();
		assertEquals("Family Drama", page.getSupportActionBar().getTitle());
	}

	@Test
	public void liveChatPopupStartOpensTheProgramWhoseChatRuns() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(context, SplashScreen.class).putExtra("isProgStart", true)).setup().get();

		// With isProgStart set, the splash starts two activities in order, the live program's home
		// and then AppHome, so nextStarted is read twice in that order.
		Intent live = nextStarted(splash);
		assertEquals(ProgHome.class.getName(), live.getComponent().getClassName());
		assertEquals(AppHome.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("Family Drama", ((Program) live.getParcelableExtra("com.quadator.app.ChildData")).getName());
	}

	@Test
	public void searchSuggestionOpensTheProgramOnceWithoutRestartingForever() throws Exception {
		AppHome home = startHome(launcher());
		Toolbar bar = (Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar);
		SearchView search = (SearchView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.action_search));
		// Passing false only filters the suggestions without submitting the query.
		search.setQuery("drama", false);

		ListAdapter suggestions = search.getSuggestionsAdapter();
		assertEquals(1, suggestions.getCount());
		View row = suggestions.getView(0, null, null);
		assertEquals("Family Drama", ((TextView) row.findViewById(R.id.txt_item)).getText().toString());
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		// The click goes straight to the field's item listener with the inflated row.
		field.getOnItemClickListener().onItemClick(null, row, 0, 0);
		Intent view = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());

		// The view intent is turned into a load by id, once.
		ProgHome viewing = Robolectric.buildActivity(ProgHome.class, view).setup().get();
		// A view intent makes ProgHome start itself again with the program id and finish.
		Intent byId = nextStarted(viewing);
		assertTrue(viewing.isFinishing());
		assertNotEquals(Intent.ACTION_VIEW, byId.getAction());
		assertEquals("6", byId.getStringExtra("ProgId"));
		ProgHome loaded = Robolectric.buildActivity(ProgHome.class, byId).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper runs any posted work; no further start may follow, so a load by
		// id does not bounce again.
		assertNull(shadowOf(loaded).getNextStartedActivity());
		assertFalse(loaded.isFinishing());
		assertEquals("Family Drama", loaded.getSupportActionBar().getTitle());
	}

	@Test
	public void drawerRowsOpenTheirPages() throws Exception {
		AppHome home = startHome(launcher());
		ListView drawer = (ListView) home.findViewById(R.id.lv_drawer);

		// Row 3 is help; row 0 opens the profile with a userToken extra.
		assertEquals(home.getString(R.string.title_help), rowText(drawer, 3, R.id.txt_drawer));
		tap(drawer, 3);
		assertEquals(HomeHelp.class.getName(), nextStarted(home).getComponent().getClassName());
		tap(drawer, 0);
		Intent profile = nextStarted(home);
		assertEquals(ProfilePage.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.hasExtra("userToken"));
	}

	@Test
	public void bannerRowOpensItsContentPageWithTheBannersFeeds() throws Exception {
		// The banner belongs to program 5, and its Footer text is what its home row shows.
		server.setStoreData("brand", new JSONArray("[{\"AdId\":\"b1\",\"ProId\":\"5\",\"Title\":\"2\",\"Footer\":\"Sponsored\","
				+ "\"PageHeader\":\"Behind the scenes\",\"PageTitle\":\"Meet the crew\"}]"));
		// Two feeds for program 5, only the first tied to banner b1; the content page must list
		// only that one.
		server.addFeed(json("{\"FeedId\":\"f1\",\"FeedType\":\"1\",\"ProId\":\"5\",\"BannerId\":\"b1\",\"Header\":\"Crew photos\"}"));
		server.addFeed(json("{\"FeedId\":\"f2\",\"FeedType\":\"1\",\"ProId\":\"5\",\"Header\":\"Episode 4\"}"));
		ListView list = (ListView) startHome(launcher()).findViewById(R.id.lv_prog_list);
		// The banner takes row 1, after the first program.
		assertEquals("Sponsored", rowText(list, 1, R.id.txt_prog_name));
		tap(list, 1);
		Intent content = nextStarted((Activity) list.getContext());

		ContentStoryPage page = Robolectric.buildActivity(ContentStoryPage.class, content).setup().get();
		assertEquals("Behind the scenes", page.getSupportActionBar().getTitle());
		assertEquals("Meet the crew", ((TextView) page.findViewById(R.id.txt_banner1_top)).getText().toString());
		ListView feeds = (ListView) page.findViewById(R.id.lv_timeline_feeds);
		await("banner feeds", () -> feeds.getAdapter().getCount() > 0);
		// Exactly one feed, because the feed not tied to the banner is left out.
		assertEquals(1, feeds.getAdapter().getCount());
		assertEquals("Crew photos", rowText(feeds, 0, R.id.txt_feed_title));
	}
}
