/*
 * Shows the leaderboard screen: it sets up the action bar, puts the leaderboard fragment into its
 * container and, depending on shared preferences, adds a bottom banner ad. The enabled flag and a
 * type value of 1 or 2 choose between a PublisherAdView and an AdtechBannerView, and both go into
 * the same RelativeLayout. Ad callbacks show or hide that container. The lifecycle methods pass
 * resume, pause and destroy on to the Publisher view, and start or stop the Adtech view. The
 * Adtech view first loads in onResume, because onCreate only builds it.
 */
package com.quadator.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.fragment.FragmentLeaderboard;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class LeaderboardPage extends TrackedActionBarActivity implements AdBannerActivities {

	private static final String TAG = "LeaderboardPage ::";

	private ActionBar actionBar;
	/**
	 * Read again by startAdTechBanner and stopAdTechBanner on every resume and pause. If onCreate
	 * throws before this is assigned, those calls hit a NullPointerException, which their catch
	 * blocks log.
	 */
	private SharedPreferences sharedPref;

	/**
	 * onCreate builds at most one of these two views, chosen by the banner type, so the other one
	 * stays null.
	 */
	private AdtechBannerView adBannerAdTech;
	private PublisherAdView adViewPub;

	private RelativeLayout rlAdContainer = null;
	/**
	 * Set true when either banner reports a loaded ad and false when the Publisher banner fails.
	 * An Adtech failure leaves it unchanged.
	 */
	private boolean isAdLoaded = false;

	// ----------------------------------------------------------------------------------------------------------

	// Application lifecycle methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard_page);

		// Every setup step shares this one try. A failure at any step, such as a null action bar,
		// skips the fragment and banner setup that follow, and the error is only logged.
		try {
			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_leaderboard));

			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);

			getIntent().getExtras();

			// Generate the leaderboard fragment
			Fragment frag = FragmentLeaderboard.newInstance();

			// Replace fragment container with generated frag
			FragmentManager fragmentManager = getSupportFragmentManager();
			// replace removes any fragment already in the container, so only one leaderboard
			// fragment is shown.
			fragmentManager.beginTransaction().replace(R.id.container_fragment_leaderboard, frag).commit();

			// This must be assigned before checkAndShowAdBanner runs, because that method passes
			// this field to the init and hide methods.
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_leaderboard);

			// This only builds the banner. The Adtech banner first loads in onResume, which runs
			// after onCreate.
			checkAndShowAdBanner(this, sharedPref);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Track this page view in FlurryAnalytics
			FlurryAgent.logEvent("Leaderboard Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// Menu Bindings

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// create ActionBar menu items.
		try {
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this activity rather than starting a parent screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns true for every item, so items not handled here are still reported as consumed.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait orientation is requested again after every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// ----------------------------------------------------------------------------------------------------------

	// Ad Banner related methods

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (null != adViewPub) {
				adViewPub.resume();
			}
			// On the first resume after onCreate this starts the first Adtech load. Later resumes
			// call load again.
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (null != adViewPub) {
				adViewPub.pause();
			}
			super.onPause();
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (null != adViewPub) {
				adViewPub.destroy();
			}
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// The default is false, so the banner is hidden until the preference has been written
			// as true.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)) {
				Log.e(TAG, "Ad Banner is enabled");

				// Type 1 builds the Publisher banner and type 2 the Adtech banner. Any other
				// value, including the default 0, builds neither and leaves the container as the
				// layout set it. The unit id defaults to an empty string.
				if (1 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				} else if (2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				}
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(final Activity activity, final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			// Each call creates a new view and replaces the one held in the field.
			adBannerAdTech = new AdtechBannerView(activity);

			AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			// The configuration is set before the view is attached, but no load happens here.
			// Loading waits for startAdTechBanner.
			adBannerAdTech.setAdConfiguration(config);

			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				@Override
				public void onAdSuspend() { }

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						// The container is made visible only after an ad succeeds, and onAdFailure
						// hides it.
						showAdBanner(rlContainer);
						isAdLoaded = true;
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdResume() { }

				@Override
				public void onAdLeave() { }

				@Override
				public void onAdFailure(ErrorCause cause) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + cause.toString());
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			// All existing children are removed first, so the container holds only this banner.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			// Checks the same two preferences as the type-2 branch of checkAndShowAdBanner. The
			// null check covers the case where that branch did not build the view, for example if
			// the preferences changed after onCreate.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false) && (2 == sharedPref.getInt("bottomPageAdBannerType", 0))) {
				if (null != adBannerAdTech) {
					adBannerAdTech.load();
				} else {
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner is loaded");
			} else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			// Uses the same condition as startAdTechBanner, so stop is called only where a load
			// could have been started.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false) && (2 == sharedPref.getInt("bottomPageAdBannerType", 0))) {
				if (null != adBannerAdTech) {
					adBannerAdTech.stop();
				} else {
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner stopped");
			} else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {
		try {
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(activity);
			// Only a single fixed banner size is requested.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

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
					// These codes only choose a log message, and any other code adds none. Every
					// path then hides the container.
					if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL) {
						Log.e(TAG, "error code: no fill");
					}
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

			// The request starts right away, unlike the Adtech banner, which waits for onResume.
			// The callbacks only change visibility, so adding the view after the request is made
			// does not affect them.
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
			// The parameter shadows the field of the same name. It is null when the layout has no
			// ad container, and then nothing is changed.
			if (null != rlAdContainer) {
				rlAdContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "hideAdBanner called");
			if (null != rlAdContainer) {
				// GONE removes the container from the layout, so it takes up no space, instead of
				// just making it invisible.
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
