/*
 * Shows a program's home screen: a swipeable pager of up to four pages (timeline feeds, chat room,
 * lounge, followers) kept in step with action-bar tabs, plus an optional bottom ad banner. The
 * program arrives either as a parcel in the launch intent or, when the intent sets isLoadProg, is
 * looked up by id in the local database before the tabs are built. A VIEW intent is turned into a
 * program id, and the screen relaunches itself with that id. The public static program field is
 * read by the pager adapter and updated by setProgParticipation without needing an instance. Which
 * banner is built, and whether it shows, depends on shared preferences and on load callbacks that
 * set isAdLoaded.
 */
package com.quadator.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.fragment.FragmentLounge;
import com.synoto.icouch.fragment.FragmentProgChatRoom;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ProgHome extends TrackedActionBarActivity implements View.OnClickListener, ActionBar.TabListener,
		ViewPager.OnPageChangeListener, AdBannerActivities {

	protected static final String TAG = "ProgHome::";

	private ActionBar actionBar;
	private ViewPager vpProgHome;
	private ViewPagerProgHomeAdapter adapterVPProgHome;

	/**
	 * Program shown by the current screen; it is static, so it is replaced by whichever instance
	 * last ran onCreate or a database load, and setProgParticipation mutates it in place.
	 */
	public static Program program = null;
	private String progId;
	private String progName;
	private String arrTabName[];
	private int numOfTabSize;
	/**
	 * Holds the chat-room fragment created by the adapter for page 1.
	 */
	private FragmentProgChatRoom fragChatRoom = null;
	private Typeface typeface;
	private Typeface typefaceBold;
	/**
	 * Most recently created instance, used by the static finishActivity to close the screen from
	 * outside.
	 */
	private static Activity activity;
	private boolean isLoadProg = false;
	private SharedPreferences sharedPref;

	private AdtechBannerView adBannerAdTech;
	private RelativeLayout rlAdContainer = null;
	private PublisherAdView adViewPub;
	private static CountDownTimer timerLiveStream;
	private ProgressBar loader;
	private TextView txtNoData;
	/**
	 * Extra read in onCreate; the values 7 and 8 make the screen open on page 2, and the value is
	 * also passed into the lounge fragment.
	 */
	private int launchPageType;
	/**
	 * Defaults to 0, so the first page is shown unless launchPageType selects page 2.
	 */
	private int landingTabIndex;
	/**
	 * Set by either banner's success or failure callback; onTabSelected reads it so an empty
	 * banner container is not shown.
	 */
	private boolean isAdLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, because window features must be set before content is
		// added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}

		setContentView(R.layout.prog_home);

		Log.e(TAG, "onCreate() is called");

		try {
			// Set first so finishActivity can reach this instance even if a later step throws.
			activity = this;

			typeface = CustomFont.get(this);
			typefaceBold = CustomFont.getBold(this);

			// May be null here; when isLoadProg is true, the database lookup replaces it.
			program = getIntent().getParcelableExtra("com.quadator.app.ChildData");

			// Set up action bar with tab navigation
			actionBar = getSupportActionBar();

			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// Tab navigation must be on before initProgHome adds tabs.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);

			// ad banner related fields
			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);

			// Initializing ViewPager
			vpProgHome = (ViewPager) findViewById(R.id.vp_prog_home);

			// finding text and progressbar view
			txtNoData = (TextView) findViewById(R.id.txt_no_data);
			loader = (ProgressBar) findViewById(R.id.pb_prog_home);

			// With no extras neither branch runs, so no tabs, pager adapter or banner are set up.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				isLoadProg = extras.getBoolean("isLoadProg", false);
				launchPageType = extras.getInt("launchPageType");
				if (launchPageType == 7 || launchPageType == 8)
					landingTabIndex = 2;
				// isLoadProg true means only an id was passed and the program must come from the
				// database; otherwise the parcel read above is used directly.
				if (isLoadProg) {
					progId = extras.getString("ProgId");
					Log.e(TAG, "ProgId from intent : " + progId);
					actionBar.setTitle("");
					getProgramFromLocalDB();
				} else
					initProgHome();
			}

			// Runs after setup, so a VIEW intent finishes this just-built instance and starts a
			// fresh one that loads by id.
			handleIntent(getIntent());

			if (!InternetConnectivity.isInternetConnected(this))
				Util.showNoInternetDialog(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Hides the pager and shows the progress bar, reads the program for progId from the database,
	 * and then shows either the pager or the no-data text.
	 */
	private void getProgramFromLocalDB() {
		try {
			vpProgHome.setVisibility(View.GONE);
			txtNoData.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);

			ProgDataSource showDataSource = new ProgDataSource(this);
			// The data source is opened and closed around a single lookup, so no connection
			// outlives this call.
			showDataSource.open();
			Program prog = showDataSource.getProgramByProgId(progId);
			showDataSource.close();

			if (prog != null) {
				vpProgHome.setVisibility(View.VISIBLE);
				txtNoData.setVisibility(View.GONE);
				loader.setVisibility(View.GONE);
				program = prog;
				initProgHome();
			} else {
				txtNoData.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	/**
	 * Builds tabs and pages from the static program; it runs after program is set, either from the
	 * intent or from the database lookup.
	 */
	private void initProgHome() {
		try {
			progId = program.getId();
			// set ProgHome title
			progName = program.getName();

			// A null or empty name gives an empty title rather than a leftover one.
			if (!Util.isEmptyString(progName))
				actionBar.setTitle(progName);
			else
				actionBar.setTitle("");

			// Choose tab names according to category
			if (program.getCategory().equalsIgnoreCase("NonFiction")
					|| program.getCategory().equalsIgnoreCase("NonFictionWithoutVoting")) {
				// non fiction tabs
				arrTabName = getResources().getStringArray(R.array.pager_strip_name_non_fiction_prog_home);
			} else {
				// fiction tabs
				arrTabName = getResources().getStringArray(R.array.pager_strip_name_fiction_prog_home);
			}

			// The tab count comes from the chosen string array, and it also sets the adapter's
			// page count, so tabs and pages stay the same length.
			numOfTabSize = arrTabName.length;

			// Adding Tabs
			for (int i = 0; i < numOfTabSize; i++) {
				ActionBar.Tab tab = actionBar.newTab();
				// Each tab reports selection to onTabSelected, which moves the pager to the tab's
				// position.
				tab.setTabListener(this);
				tab.setCustomView(getTabView(i, arrTabName));
				actionBar.addTab(tab);
			}
			// Adapter for View Pager
			adapterVPProgHome = new ViewPagerProgHomeAdapter(getSupportFragmentManager());

			// Keep all tab pages alive
			vpProgHome.setOffscreenPageLimit(numOfTabSize);
			// Set after the tabs exist, so onPageSelected can select a matching tab for any page.
			vpProgHome.setAdapter(adapterVPProgHome);
			vpProgHome.setOnPageChangeListener(this);

			// initializing ad banner relative layout container to hold ad view
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_prog_home);
			// The container lookup just above must come first, because the banner methods add
			// views to it and change its visibility.
			checkAndShowAdBanner(this, sharedPref);

			// The bounds check leaves the pager on page 0 when the landing index exceeds the tab
			// count, for example 2 with only two tabs.
			if (landingTabIndex >= 0 && landingTabIndex < numOfTabSize)
				vpProgHome.setCurrentItem(landingTabIndex);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Both items are forced visible each time the menu is prepared; onStart invalidates
			// the menu so this runs again when the screen returns.
			menu.findItem(R.id.action_about).setVisible(true);
			menu.findItem(R.id.action_live_stream).setVisible(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up arrow closes this screen instead of navigating to a parent.
		case android.R.id.home:
			try {
				finish();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;
		case R.id.action_about:
			// The about screen gets the same parcel key this screen reads its own program from.
			Intent intent = new Intent(this, AboutProgPage.class);
			intent.putExtra("com.quadator.app.ChildData", program);
			startActivity(intent);
			break;
		case R.id.action_live_stream:
			playLiveStreaming();
			break;
		}
		// Returns true for every item, including ones not matched, so none passes on to the
		// superclass.
		return true;
	}

	/**
	 * Logs the click, then opens the streaming screen only when a connection is present; otherwise
	 * a toast is shown.
	 */
	public void playLiveStreaming() {
		try {
			FlurryAgent.logEvent("LiveStreaming Click");

			if (InternetConnectivity.isInternetConnected(this)) {
				Intent intent = new Intent(this, StreamingBlankActivity.class);
				startActivity(intent);
			} else
				Util.showToastNoInternet(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Try to stop auto rotation of screen
		super.onConfigurationChanged(newConfig);
		// Locks the screen to portrait each time a configuration change reaches the activity.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Tab Listener methods
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Moves the pager to the chosen tab; onPageSelected does the reverse, so swiping and tapping
	 * both keep tab and page on the same index.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {
			actionBar.show();
			vpProgHome.setCurrentItem(tab.getPosition());

			// no ad banner on the chat tab
			if (vpProgHome.getCurrentItem() == 1) {
				hideAdBanner(rlAdContainer);
			} else if (sharedPref.getBoolean("isAdBannerEnabledPage", false) && isAdLoaded) {
				showAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	// ViewPager Listener methods
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			actionBar.show();

			// Tab mode is set again before selecting, so the index always refers to a tab.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			actionBar.setSelectedNavigationItem(position);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Inflates one tab view with a bold label from the given names and a page-specific icon;
	 * positions above 3 keep the label but get no icon or background.
	 */
	private View getTabView(int position, String[] Tabs) {
		View v = null;
		try {

			LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, because the action bar attaches the view when the tab is
			// added.
			v = mInflater.inflate(R.layout.custom_tab_prog_home, null);

			TextView txtTab = (TextView) v.findViewById(R.id.txt_tab);
			txtTab.setTypeface(typefaceBold);
			txtTab.setText(Tabs[position]);

			ImageView imgTab = (ImageView) v.findViewById(R.id.img_tab);

			View stripTabButtom = v.findViewById(R.id.strip_tab_bottom);
			stripTabButtom.setVisibility(View.GONE);

			View imgIndicator = v.findViewById(R.id.img_tab_indicator);
			imgIndicator.setVisibility(View.GONE);

			RelativeLayout rlTab = (RelativeLayout) v.findViewById(R.id.rl_tab);

			switch (position) {

			case 0:
				imgIndicator.setVisibility(View.GONE);

				imgTab.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.prog_home_tab_feeds_selector));

				rlTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_selector_timeline));
				break;
			case 1:
				imgIndicator.setVisibility(View.GONE);

				imgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.prog_home_tab_chat_selector));

				rlTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_selector_timeline));
				break;
			case 2:
				imgIndicator.setVisibility(View.GONE);

				imgTab.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.prog_home_tab_lounge_selector));

				rlTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector_timeline));
				break;
			case 3:
				imgIndicator.setVisibility(View.GONE);

				imgTab.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.prog_home_tab_followers_selector));

				rlTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector_timeline));
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if (adViewPub != null)
				adViewPub.resume();

			// Loading is deferred to here so the Adtech banner built during onCreate starts
			// loading each time the screen returns to the foreground.
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (adViewPub != null)
				adViewPub.pause();

			super.onPause();

			// Stops Adtech loading while in the background, matching startAdTechBanner in
			// onResume.
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (adViewPub != null)
				adViewPub.destroy();

			Log.e(TAG, "onDestory called");
			// The timer is static, so it is cancelled only if it was set somewhere.
			if (timerLiveStream != null)
				timerLiveStream.cancel();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void onStart() {
		super.onStart();

		try {
			FlurryAgent.logEvent("ProgramHome Page");

			// Uses the framework call on newer platforms and the support-library call otherwise,
			// so onPrepareOptionsMenu runs again either way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				invalidateOptionsMenu();
			else
				supportInvalidateOptionsMenu();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Creates one fragment per tab position from the static program and progId, so program must be
	 * set before the adapter first asks for pages.
	 */
	private class ViewPagerProgHomeAdapter extends FragmentPagerAdapter {

		public ViewPagerProgHomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			try {
				switch (position) {
				case 0:
					// timeline feeds
					fragment = FragmentTimelineFeeds.newInstance(position, 2, progId, 3, true);
					break;
				case 1:
					// chat room
					fragChatRoom = FragmentProgChatRoom
							.newInstance(progId, program.getScheduleId(), program.getChatScheduleId(), progName,
									program.getRoomId(), false, program.getScheduleId());
					fragment = fragChatRoom;
					break;
				case 2:
					// lounge
					fragment = FragmentLounge.newInstance(position, program.getScheduleId(), program.getId(),
							program.getHashTag(), program.getName(), program.getCategory(), launchPageType);
					break;
				case 3:
					// followers
					fragment = FragmentFollowers.newInstance(progId, progName);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Same count as the tabs added in initProgHome.
			return numOfTabSize;
		}
	}

	/**
	 * Finishes whichever instance last ran onCreate; it does nothing if none has.
	 */
	public static void finishActivity() {
		try {
			if (activity != null)
				activity.finish();
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.e(TAG, "New Intent Arrived");
		handleIntent(intent);
	}

	/**
	 * For a VIEW intent, takes the last path segment of its URI as a numeric auto id, maps it to a
	 * program id and restarts this screen loading by that id; for example, a URI ending in 42
	 * leads to getProgIdByAutoId(42).
	 */
	private void handleIntent(Intent intent) {
		Log.e(TAG, "Handle Intent is called ");
		if (intent != null) {
			try {
				String strAction = intent.getAction();

				if (strAction != null) {
					if (strAction.equals(Intent.ACTION_VIEW)) {
						Log.e(TAG, "Action View ");
						Uri uriSel = intent.getData();

						String id = uriSel.getLastPathSegment();

						ProgDataSource showDataSource = new ProgDataSource(this);
						showDataSource.open();
						String programId = showDataSource.getProgIdByAutoId(Util.parseInt(id));
						showDataSource.close();

						// The current intent is reused, so its other extras, such as
						// launchPageType, carry over to the new instance.
						Intent intentProgHome = getIntent();
						// Finishing before starting the new instance keeps only one copy of the
						// screen in the back stack.
						finish();
						intentProgHome.putExtra("ProgId", programId);
						intentProgHome.putExtra("isLoadProg", true);
						// Cleared so the restarted instance loads by id instead of restarting again.
						intentProgHome.setAction(null);
						startActivity(intentProgHome);

					} else if (strAction.equals(Intent.ACTION_SEARCH)) {
						Log.e(TAG, "Action Search");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Applies a follow or unfollow to the static program only when scheduleId matches its schedule
	 * id, ignoring case; the participation flag is toggled and the count is adjusted.
	 */
	public static void setProgParticipation(boolean isFollow, String scheduleId) {
		try {
			if (program != null) {
				if (!Util.isEmptyString(scheduleId)) {
					if (scheduleId.equalsIgnoreCase(program.getScheduleId())) {

						// Toggled rather than set from isFollow, so a repeated call for the same
						// action flips the flag back.
						program.setParticipation(!program.isParticipation());

						if (isFollow) {
							// The count is clamped at zero: from 3 a follow gives 4 and an
							// unfollow gives 2; from 0 a follow gives 1 and an unfollow stays 0.
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() + 1);
							else
								program.setPartCount(1);
						} else {
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() - 1);
							else
								program.setPartCount(0);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void checkAndShowAdBanner(Activity currentActivity, SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// Type 1 builds a Google publisher banner and type 2 an Adtech banner; a missing type
			// reads as 0, so neither is built and the container keeps its current state.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// banner type 1: AdMob, 2: Adtech
				if (1 == sharedPref.getInt("bottomPageAdBannerType", 0))
					initAdMobBanner(currentActivity, rlAdContainer,
							sharedPref.getString("bottomPageAdBannerId", ""));
				else if (2 == sharedPref.getInt("bottomPageAdBannerType", 0))
					initAdTechBanner(currentActivity, rlAdContainer,
							sharedPref.getString("bottomPageAdBannerId", ""));
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(Activity currentActivity, final RelativeLayout rlContainer, String alias) {

		try {
			Log.e(TAG, "initAdTechBanner called");

			adBannerAdTech = new AdtechBannerView(currentActivity);

			AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(R.string.app_name));

			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			// The alias is the preference banner id; an empty string is passed when none is
			// stored.
			config.enableImageBannerResize(true);

			/* Display the banner */
			adBannerAdTech.setAdConfiguration(config);

			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {

				@Override
				public void onAdSuspend() {

				}

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						isAdLoaded = true;
						showAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdResume() {
				}

				@Override
				public void onAdLeave() {

				}

				@Override
				public void onAdFailure(ErrorCause cause) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + cause.toString());
						isAdLoaded = false;
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			// Clearing first keeps a single banner in the container if this runs more than once.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null)
					adBannerAdTech.load();
				else
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				Log.e(TAG, "Ad Tech Banner is loaded");
			} else
				Log.e(TAG, "Ad Tech Banner is not loaded");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null)
					adBannerAdTech.stop();
				else
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				Log.e(TAG, "Ad Tech Banner stopped");
			} else
				Log.e(TAG, "Ad Tech Banner not stopped");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity currentActivity, final RelativeLayout rlContainer, String adUnitId) {

		try {
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(currentActivity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();

			/* Event Listener */
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					Log.e(TAG, "onAdLoaded");
					showAdBanner(rlContainer);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					Log.e(TAG, "onAdFailedToLoad");
					// The error code is only logged; every failure hides the container in the same
					// way.
					if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR)
						Log.e(TAG, "error code: internal error");
					else if (errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST)
						Log.e(TAG, "error code: invalid request");
					else if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR)
						Log.e(TAG, "error code: network error");
					else if (errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL)
						Log.e(TAG, "error code: no fill");

					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					Log.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed() {
					Log.e(TAG, "onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					Log.e(TAG, "onAdLeftApplication");
				}
			});

			// Start loading the ad in the background.
			adViewPub.loadAd(adRequest);
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "showAdBanner called");
			if (rlAdContainer != null)
				rlAdContainer.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "hideAdBanner called");
			if (rlAdContainer != null)
				rlAdContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
