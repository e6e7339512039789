/*
 * Runs the home screen. onCreate sets up the action bar, takes the intent's program list into the
 * static arrProgData, fills the drawer and puts a FragmentProgList for that list into its
 * container. onCreateOptionsMenu builds the search view, which queries progDataSource on every
 * text change. onDestroy releases the suggestion cursor and then the data source. Every lifecycle
 * method and listener catches Exception and only logs it, so a failure leaves the screen partly
 * set up instead of crashing it.
 */
package com.quadator.app;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoto.icouch.adapter.NavDrawerListAdapter;
import com.synoto.icouch.adapter.SearchSuggestionAdapter;
import com.synoto.icouch.bean.NavDrawerItem;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentProgList;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * The home screen: the program list that SplashScreen hands over ("arrProgData"), the drawer
 * with the app's pages, and the program search in the action bar. A picked suggestion opens
 * ProgHome as a view intent whose last path segment is the program's local row id.
 */
public class AppHome extends TrackedActionBarActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "AppHome::";

	/**
	 * Static so setProgParticipation can update the programs the list shows. Each onCreate
	 * replaces it with the intent's list.
	 */
	private static ArrayList<Program> arrProgData = new ArrayList<Program>();

	private DrawerLayout drawerLayout;
	private ListView lvDrawer;
	private SearchSuggestionAdapter adapterSearch;
	private ProgDataSource progDataSource;

	/** The drawer's pages, in the order of its rows. */
	private final Class<?>[] arrDrawerPages = { ProfilePage.class, NotificationsPage.class,
			LeaderboardPage.class, HomeHelp.class, AboutAppPage.class, ContactUsPage.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_home);

		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.app_name));

			ArrayList<Program> arrProgIntent = getIntent().getParcelableArrayListExtra("arrProgData");
			// A missing extra gives an empty list, so setProgParticipation never meets null.
			arrProgData = arrProgIntent != null ? arrProgIntent : new ArrayList<Program>();

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			lvDrawer = (ListView) findViewById(R.id.lv_drawer);
			// Rows are added in the order of arrDrawerPages. onItemClick finds the page by row
			// position, so the two must change together.
			ArrayList<NavDrawerItem> arrNavDrawerItems = new ArrayList<NavDrawerItem>();
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.title_profile), R.drawable.ic_nav_profile, 0));
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.title_notifications), R.drawable.ic_nav_notifications, 0));
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.title_leaderboard), R.drawable.ic_nav_leaderboard, 0));
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.title_help), R.drawable.ic_nav_help, 0));
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.ab_title_about_app), R.drawable.ic_nav_about, 0));
			arrNavDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.ab_title_contact_us), R.drawable.ic_nav_contact, 0));
			lvDrawer.setAdapter(new NavDrawerListAdapter(this, arrNavDrawerItems));
			lvDrawer.setOnItemClickListener(this);

			// Replaced on every create, so the list and setProgParticipation share the same programs.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container_frag_prog_list, FragmentProgList.newInstance(arrProgData)).commit();

			// This is created last inside the try, so a failure above leaves it null; onDestroy
			// checks for that.
			progDataSource = new ProgDataSource(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The drawer is closed first, so it isn't left open behind the new page.
			drawerLayout.closeDrawer(lvDrawer);
			// position indexes arrDrawerPages directly; a row with no matching page throws, and
			// the error is only logged.
			Intent intent = new Intent(this, arrDrawerPages[position]);
			// Only the profile page receives the user token.
			if (arrDrawerPages[position] == ProfilePage.class)
				intent.putExtra("userToken", Util.getUserTokenNew(this));
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.app_home, menu);

			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			// The adapter starts with no cursor; onQueryTextChange supplies one.
			adapterSearch = new SearchSuggestionAdapter(this, null);
			searchView.setSuggestionsAdapter(adapterSearch);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves the submit to SearchView's own handling.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					try {
						// Runs one query per keystroke, with the text as the only argument, and
						// hands the new cursor to the adapter.
						adapterSearch.refill(AppHome.this, progDataSource.getCursorShowsSearch(new String[] { newText }));
					} catch (Exception e) {
						Log.e(TAG, e);
					}
					// Returning true marks the change as handled.
					return true;
				}
			});
			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

				@Override
				public boolean onSuggestionSelect(int position) {
					// Returning false keeps the default behaviour for a selected suggestion.
					return false;
				}

				@Override
				public boolean onSuggestionClick(int position) {
					try {
						Cursor cursor = adapterSearch.getCursor();
						// A position beyond the cursor's rows opens nothing.
						if (cursor != null && cursor.moveToPosition(position)) {
							String autoId = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
							Intent intent = new Intent(AppHome.this, ProgHome.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("content://com.quadator.app/programs/" + autoId));
							startActivity(intent);
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
					// Returning true tells SearchView the click was handled, so it doesn't act on
					// it as well.
					return true;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the drawer rather than navigating up.
			if (drawerLayout.isDrawerOpen(lvDrawer))
				drawerLayout.closeDrawer(lvDrawer);
			else
				drawerLayout.openDrawer(lvDrawer);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The event is logged each time the screen becomes visible, not once per creation.
			FlurryAgent.logEvent("Home Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// changeCursor(null) closes the cursor the adapter held, before the data source that
			// cursor came from is closed.
			if (adapterSearch != null)
				adapterSearch.changeCursor(null);
			if (progDataSource != null)
				progDataSource.close();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sets the follow state of the listed program with this schedule id (ignoring case) and moves
	 * its follower count by one, never below 0. An empty scheduleId changes nothing.
	 */
	public static void setProgParticipation(boolean isFollow, String scheduleId) {
		try {
			// An empty id is checked first, so it never matches programs that lack a schedule id.
			if (Util.isEmptyString(scheduleId))
				return;
			// Every matching program is updated, not only the first.
			for (Program program : arrProgData) {
				if (scheduleId.equalsIgnoreCase(program.getScheduleId())) {
					program.setParticipation(isFollow);
					// Following: 5 becomes 6, and 0 or less becomes 1. Unfollowing: 5 becomes 4,
					// and 0 or less becomes 0.
					if (isFollow)
						program.setPartCount(program.getPartCount() > 0 ? program.getPartCount() + 1 : 1);
					else
						program.setPartCount(program.getPartCount() > 0 ? program.getPartCount() - 1 : 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
