/*
 * Runs the notifications screen: the activity puts a notifications fragment into its container and
 * adds a bottom ad banner or hides it, depending on values in a private SharedPreferences file.
 * onCreate sets up the action bar, preferences and fragment, then calls checkAndShowAdBanner,
 * which picks initAdMobBanner for type 1 or initAdTechBanner for type 2; each puts a new banner
 * view into rlAdContainer. Ad callbacks switch the container between visible and gone through
 * showAdBanner and hideAdBanner. The lifecycle methods resume, pause, load, stop or destroy
 * whichever banner exists, and the AdTech banner is loaded only from onResume, after onCreate has
 * built it.
 */
package com.quadator.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.fragment.FragmentNotifications;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class NotificationsPage extends TrackedActionBarActivity implements AdBannerActivities 
{
	
	private static final String TAG = "NotificationPage ::"; 
	
	private ActionBar actionBar;
	private SharedPreferences sharedPref;
	
	private PublisherAdView adViewPub;
	private AdtechBannerView adBannerAdTech;
	
	/**
	 * Looked up in onCreate before checkAndShowAdBanner runs, so the init methods and the ad
	 * callbacks receive this view.
	 */
	private RelativeLayout rlAdContainer = null;
	
	/**
	 * Set true by either SDK's success callback; only the AdMob failure callback sets it back to
	 * false.
	 */
	private boolean isAdLoaded = false;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_page);
		// An exception at any step jumps to the catch, so the steps after it, such as the fragment
		// replace and the ad setup, are skipped.
		try
		{
			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_notifications));
			
			// Must be assigned before checkAndShowAdBanner and before onResume's
			// startAdTechBanner, which both read it.
			sharedPref = getApplicationContext().getSharedPreferences(
											"QuadatorSharedPref", Context.MODE_PRIVATE);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// replace removes any fragment already in the container before adding the new one;
			// commit schedules the change rather than running it at once.
			fragmentTransaction.replace(R.id.container_fragment_notification, 
					FragmentNotifications.newInstance()).commit();
			
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_notifications);
			checkAndShowAdBanner(this, sharedPref);
		}
		catch(Exception e)
		{
			Log.e(TAG , e);
		}
		
	}
	
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.logEvent("Notifications Page");
	}
	
    /** Create Options Menu **/
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/** Options Menu Selection **/
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{		
			case android.R.id.home:
				// The up arrow closes the activity. Every item, including unknown ones, returns
				// true and so counts as handled.
				finish();
				break;

			default:
				break;
		}

		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Each configuration change asks for portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void onResume() {
		super.onResume();
		try
		{
			if(adViewPub != null)
				adViewPub.resume();
			// Runs on every resume; the first resume after onCreate is the first time the AdTech
			// banner is asked for an ad.
			startAdTechBanner();
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}

	public void onPause() {
		try
		{
			if(adViewPub != null)
				adViewPub.pause();
			// super.onPause runs after the AdMob view is paused and before the AdTech banner is
			// stopped.
			super.onPause();
			stopAdTechBanner();
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}

	protected void onDestroy() {
		try
		{
			if(adViewPub != null)
				adViewPub.destroy();
			super.onDestroy();
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void checkAndShowAdBanner(final Activity activity, SharedPreferences sharedPref) 
	{
		/**
		 * If adBanner is Enabled in Settings The decide which banner to show and load according to setting.
		 *   
		 */
		try
		{
			Log.e(TAG,"checkAndShowAdBanner called");
			// With the flag missing it defaults to false and the container is hidden. With the
			// flag true but no type stored, the type defaults to 0, matches neither branch,
			// creates no banner and leaves the container's visibility as it was.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false))
			{
				Log.e(TAG , "Ad Banner is enabled");
				/**
				 * Get Ad banner Type. 1 for AdMob banner, 
				 * 						2 for AdTech Banner
				 */
				
				/**
				 * Init the Banner with the help of container and the alias
				 */
				if( 1 == sharedPref.getInt("bottomPageAdBannerType",0))
					initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				else if(2 == sharedPref.getInt("bottomPageAdBannerType",0))
					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
			}
			else
			{	
				/**
				 * AdBanner is disabled in Settings Then hide Ad banner
				 */
				Log.e(TAG , "Ad Banner is disabled");
				// Called with the field, which is null if the layout had no matching view;
				// hideAdBanner checks for that.
				hideAdBanner(rlAdContainer);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(final Activity activity, final RelativeLayout rlContainer,
			String alias) 
	{
		try
		{
			Log.e(TAG,"initAdTechBanner called");
			// Each call builds a new view and later replaces the container's contents. No ad is
			// requested here; startAdTechBanner does that.
			adBannerAdTech = new AdtechBannerView(activity);
			AdtechAdConfiguration adtechConfig =
					new AdtechAdConfiguration(getResources().getString(R.string.app_name));
			// Domain, network and subnetwork values are fixed; only the alias changes, and it
			// comes from bottomPageAdBannerId.
			adtechConfig.setDomain("a.adtech.de");
			adtechConfig.setAlias(alias);
			adtechConfig.setNetworkId(1575);
			adtechConfig.setSubnetworkId(1);
			adtechConfig.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(adtechConfig);
			
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				
				@Override
				public void onAdSuspend() {
					
				}
				
				@Override
				public void onAdSuccess() {
					try
					{
						Log.e(TAG,"Adtech onAdSuccess");
						// The container becomes visible only once an ad has arrived.
						showAdBanner(rlContainer);
						isAdLoaded = true;
					}
					catch(Exception e)
					{
						Log.e(TAG,e);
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
					try
					{
						Log.e(TAG,  "Adtech onAdFailure: " + cause.toString());
						// Hides the container but leaves isAdLoaded unchanged.
						hideAdBanner(rlContainer);
					}
					catch(Exception e)
					{
						Log.e(TAG,e);
					}
				}
			});
			
				// Clearing first keeps only one banner in the container.
				rlContainer.removeAllViews();
				rlContainer.addView(adBannerAdTech);
		}
		catch(Exception e)
		{
			Log.e(TAG,e);
		}
	}

	@Override
	public void startAdTechBanner() 
	{
		try
		{
			// Uses the same check as the type 2 branch of checkAndShowAdBanner, so load is called
			// only when that branch would have built the view; the view is still null if
			// initAdTechBanner threw.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 
						2 == sharedPref.getInt("bottomPageAdBannerType", 0) )
			{
				if(adBannerAdTech !=null)
					adBannerAdTech.load();
				else
					Log.e(TAG,"startAdTechBanner: adBannerAdTech is null");
				
				// This is logged even when the view was null and nothing was loaded.
				Log.e(TAG, "Ad Tech Banner is loaded");
			}
			else
				Log.e(TAG, "Ad Tech Banner is not loaded");
		}
		catch(Exception e)
		{
				Log.e(TAG, e);
		}
		catch(Error e )
		{
				// Errors thrown from the SDK are also caught and logged, so the lifecycle callback
				// still returns normally.
				Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() 
	{
		try
		{
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 
						2 == sharedPref.getInt("bottomPageAdBannerType", 0) )
			{
				// Mirrors startAdTechBanner: it stops only when the preferences select the AdTech
				// banner.
				if(adBannerAdTech !=null)
					adBannerAdTech.stop();
				else
					Log.e(TAG,"stopAdTechBanner: adBannerAdTech is null");
				Log.e(TAG, "Ad Tech Banner stopped");
			}
			else
				Log.e(TAG, "Ad Tech Banner not stopped");
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		catch (Error e) 
		{
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) 
	{
		try
		{
			Log.e(TAG,"initAdMobBanner called");
			// Unlike the AdTech path, the ad is requested right away in this method; onResume,
			// onPause and onDestroy then resume, pause and destroy this view.
			adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);		
			adViewPub.setAdUnitId(adUnitId);
			
			// A default request built with no targeting options.
			final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					Log.e(TAG,"onAdLoaded");
					showAdBanner(rlContainer);
				}

				/**
				 * Gets the error code, possible are ERROR_CODE_INTERNAL_ERROR,
				 *  ERROR_CODE_INVALID_REQUEST, ERROR_CODE_NETWORK_ERROR and ERROR_CODE_NO_FILL
				 */
				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					Log.e(TAG,"onAdFailedToLoad");
					// Known codes each get their own log line; any other code logs only the
					// generic message, and the container is hidden in every case.
					if(errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR)
						Log.e(TAG,"error code: internal error");
					else if(errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST)
						Log.e(TAG,"error code: invalid request");
					else if(errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR)
						Log.e(TAG,"error code: network error");
					else if(errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL)
						Log.e(TAG,"error code: no fill");
					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					Log.e(TAG,"onAdOpened");
				}

				@Override
				public void onAdClosed() {
					Log.e(TAG,"onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					Log.e(TAG,"onAdLeftApplication");
				}
			});
			// The listener is set before the request goes out, so the load result reaches it. The
			// view is attached to the container after loadAd is called.
			adViewPub.loadAd(adRequest);
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		}
		catch(Exception e)
		{
			Log.e(TAG,e);
		}
	}

	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try
		{
			Log.e(TAG,"showAdBanner called");
			// The parameter hides the field of the same name; callers pass either the field or the
			// container captured by a callback, and either one may be null.
			if(rlAdContainer != null)
				rlAdContainer.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try
		{
			Log.e(TAG,"hideAdBanner called");
			// GONE rather than INVISIBLE, so the empty container takes no space in the layout.
			if(rlAdContainer != null)
				rlAdContainer.setVisibility(View.GONE);
		}
		catch (Exception e) 
		{
			Log.e(TAG, e);
		}
	}

}
