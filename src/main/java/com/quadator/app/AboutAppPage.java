/*
 * Shows an about screen with two tappable text rows that open URLs in an outside app, plus an
 * optional bottom ad banner whose on/off switch, kind and id come from the "QuadatorSharedPref"
 * preferences. onCreate styles the views and calls checkAndShowAdBanner, which builds either a
 * publisher ad view (type 1) or an Adtech banner view (type 2) inside rlAdContainer. The container
 * stays as laid out until a load callback shows or hides it. onResume, onPause and onDestroy
 * resume, pause or destroy the publisher view when it exists. onResume and onPause also load or
 * stop the Adtech view, re-checking the same two preferences first.
 */
package com.quadator.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AboutAppPage extends TrackedActionBarActivity implements View.OnClickListener, AdBannerActivities {

	private final String TAG = "AboutPage::";
	/**
	 * Created only for banner type 2 and null otherwise, which is why startAdTechBanner and
	 * stopAdTechBanner check it before use.
	 */
	private AdtechBannerView	adBannerAdTech;
	private SharedPreferences	sharedPref;
	/**
	 * Looked up in onCreate and then handed to the init, show and hide methods, which place the
	 * single banner view inside it.
	 */
	private RelativeLayout	 rlAdContainer = null;
	/**
	 * Set only for banner type 1, so every lifecycle method null-checks it before calling resume,
	 * pause or destroy.
	 */
	private PublisherAdView adViewPub;
	/**
	 * Set true by either banner's success callback and false by the publisher view's failure
	 * callback.
	 */
	private boolean isAdLoaded = false;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.about_app_page);
		try {
			 
			typeface = CustomFont.get(this);
			// The banner settings are read from this store, here and again on each resume and
			// pause.
			sharedPref = this.getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE); 
			
			ActionBar actionBar;
			actionBar = getSupportActionBar();
			// Together with the two lines below, this shows an up arrow whose tap reaches
			// onOptionsItemSelected as android.R.id.home and closes the page.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_about_app));
			
			TextView txt = (TextView) findViewById(R.id.txt_about1_1);
			txt.setTypeface(typeface);
			TextView txt1 = (TextView) findViewById(R.id.txt_about1_2);
			txt1.setTypeface(typeface);
			txt1.setOnClickListener(this);
			// The row is removed from layout with GONE, so its click branch in onClick does not
			// fire while it stays hidden.
			txt1.setVisibility(View.GONE);

			TextView txt2 = (TextView) findViewById(R.id.txt_about2_1);
			txt2.setTypeface(typeface);
			TextView txt3 = (TextView) findViewById(R.id.txt_about2_2);
			txt3.setTypeface(typeface);
			txt3.setOnClickListener(this);

			// The container must be found before checkAndShowAdBanner runs, because the init
			// methods add the banner view to it.
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_app_about_page);
			checkAndShowAdBanner(AboutAppPage.this, sharedPref);
		} catch (Exception e) {
			// A failure on any step stops the rest of the setup, so later views and the banner
			// stay unconfigured.
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		try {
			// Only the two link rows are handled; clicks on any other id do nothing.
			switch (v.getId()) {
			case R.id.txt_about1_2:
				Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target URL comes from a string resource; if no installed app handles
                // ACTION_VIEW, startActivity throws and the catch below logs it.
                intent.setData(Uri.parse(getResources().getString(R.string.app_about_url)));
                startActivity(intent);
				break;
			case R.id.txt_about2_2:
				intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.icouch_app_url)));
                startActivity(intent);
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Runs on every start, so returning to the page logs the event again.
			FlurryAgent.logEvent("About App Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, yet true is returned for every item, so the base class
		// never sees any selection.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		try {
			if( adViewPub != null)
		    	adViewPub.resume();
			// onResume also follows onCreate, so the first Adtech load happens here rather than in
			// initAdTechBanner.
			startAdTechBanner();
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (adViewPub != null)
				adViewPub.pause();
			super.onPause();
			// Stops the Adtech view so it stops loading while the page is not in the foreground;
			// the base class is told about the pause before this.
			stopAdTechBanner();
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
		

	}
	
	
	@Override
	protected void onDestroy() {
		try {
			// Only the publisher view is destroyed; the Adtech view is only stopped, in onPause.
			if (adViewPub != null)
				adViewPub.destroy();
			super.onDestroy();
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
		
	}

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// A missing key reads as false, which hides the container.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// 1 = AdMob banner, 2 = Adtech banner
				if (1 == sharedPref.getInt("bottomPageAdBannerType",0)) {
					// A missing id becomes an empty string, which is still passed on.
					initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				}
				else if (2 == sharedPref.getInt("bottomPageAdBannerType",0)) {
					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				}
			}
			else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
	}

	@Override
	public void initAdTechBanner(Activity activity, final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			adBannerAdTech = new AdtechBannerView(activity);
			// The configuration takes the app name, then fixed domain, network and subnetwork
			// values plus the alias.
			AdtechAdConfiguration config = new AdtechAdConfiguration(this.getResources().getString(R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(config);
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				
				@Override
				public void onAdSuspend() {
					
				}
				
				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						// The container becomes visible only once an ad has arrived.
						showAdBanner(rlContainer);
						isAdLoaded = true;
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
				public void onAdFailure(ErrorCause error) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + error.toString());
						// The container is hidden on failure, so no empty banner space remains.
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});
			// Clearing first keeps one banner in the container if this runs again.
			rlContainer.removeAllViews();
			// Nothing is loaded here; the load waits for startAdTechBanner in onResume.
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
	}
	
	@Override
	public void startAdTechBanner() {
		try {
			// The same test as the type-2 branch of checkAndShowAdBanner, so load is reached only
			// when that banner kind is configured.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.load();
				}
				else {
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner is loaded");
			}
			else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
		
	}

	@Override
	public void stopAdTechBanner() {
		try {
			// The same preference test as startAdTechBanner, so stop pairs with load.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.stop();
				}
				else {
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner stopped");
			}
			else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {
		try {
			 
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(activity);
			// A single fixed banner size is requested.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			// A default request with no extra targeting.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adViewPub.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			    	 
			    	isAdLoaded  = true;
			    	Log.e(TAG, "onAdLoaded");
			    	// The container is shown only after a successful load.
			    	showAdBanner(rlContainer);
			    }

			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			    	 
			    	isAdLoaded  = false;
			    	Log.e(TAG, "onAdFailedToLoad");
			    	// The known error codes each get a log message; any other code logs only the
			    	// general failure line.
			    	if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
			    		Log.e(TAG, "error code: internal error");
			    	}
			    	else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
			    		Log.e(TAG, "error code: invalid request");
			    	}
			    	else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
			    		Log.e(TAG, "error code: network error");
			    	}
			    	else if(errorCode == AdRequest.ERROR_CODE_NO_FILL) {
			    		Log.e(TAG, "error code: no fill");
			    	}
			    	// The container is hidden after any failure, whatever the code.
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
			// Unlike the Adtech banner, this load starts at once, before the view is attached
			// below.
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
			// A null container is ignored instead of throwing.
			if (rlAdContainer != null) {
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
			if (rlAdContainer != null) {
				// GONE also frees the space the banner took in the layout.
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
}
