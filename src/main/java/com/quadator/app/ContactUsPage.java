/*
 * Shows the contact-us screen and, depending on flags saved in the "QuadatorSharedPref"
 * preferences, a bottom ad banner. onCreate sets up the action bar, places FragmentContactUs in
 * its frame, finds the ad container and calls checkAndShowAdBanner. That method reads
 * isAdBannerEnabledPage and bottomPageAdBannerType, then builds either a PublisherAdView (type 1)
 * or an AdtechBannerView (type 2) into the container. Load and failure callbacks show or hide the
 * container. The lifecycle methods forward resume, pause and destroy to the publisher view, and
 * load or stop the Adtech view while the same preference flags still select it.
 */
package com.quadator.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.synoto.icouch.fragment.FragmentContactUs;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ContactUsPage extends TrackedActionBarActivity implements AdBannerActivities {
	
	private static final String TAG = "ContactUsPage";
	
	/**
	 * Assigned in onCreate; checkAndShowAdBanner, startAdTechBanner and stopAdTechBanner all read
	 * the ad flags through it, so they depend on onCreate having run first.
	 */
	private SharedPreferences sharedPref;
	private ActionBar actionBar;
	
	//Ad
	private RelativeLayout rlAdContainer = null;
	/**
	 * At most one of this and adBannerAdTech is created, chosen by bottomPageAdBannerType; the
	 * other stays null, which is why every lifecycle method null-checks them.
	 */
	private PublisherAdView adViewPub;
	private AdtechBannerView adBannerAdTech;
	/**
	 * Set true by the success callback of either ad view and false by the publisher view's failure
	 * callback.
	 */
	private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewById looks up the ad container and before the
        // fragment transaction targets frame_contact_us.
        setContentView(R.layout.contact_us);
        // One catch covers the whole setup, so an exception at any step is logged and every later
        // step, including the ad check, is skipped.
        try
        {
	        // Get sharedPref instance
	        sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
	        
	     	//Init action bar
	        actionBar = getSupportActionBar();
	        actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
	        actionBar.setTitle(getResources().getString(R.string.ab_title_contact_us));
	        
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        // replace swaps out any fragment already in frame_contact_us; commit is asynchronous,
	        // so the fragment attaches after onCreate returns.
	        transaction.replace(R.id.frame_contact_us, FragmentContactUs.newInstance());
	        transaction.commit();
	        
	     // Get Ad Container
	        rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_contact_us);
	        
	        // Check and Show Ad Banner
	        checkAndShowAdBanner(ContactUsPage.this, sharedPref);
        }
        catch(Exception ex)
        {
        	Log.e(TAG,ex);
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
		}
		catch(Exception ex)
		{
			Log.e(TAG,ex);
		}
		// Menu inflation failures are only logged, and super's result is returned either way.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	  return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // The up arrow finishes this activity, which returns to whatever screen started it.
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            break;
	    }
	    // Every other item is also reported as handled, without being passed to super.
	    return true;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("ContactUs Page");
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if(adViewPub != null)
			{
				adViewPub.resume();
			}
			// startAdTechBanner does its own flag and null checks, so it is called
			// unconditionally; initAdTechBanner only configures the view, and this call on each
			// resume, including the first after onCreate, is what calls load().
			startAdTechBanner();
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
	
	@Override
	public void onPause()
	{
		try
		{
			if(adViewPub != null)
			{
				adViewPub.pause();
			}
			// The publisher view is paused before super.onPause, and the Adtech banner is stopped
			// after it.
			super.onPause();
			stopAdTechBanner();
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if(adViewPub != null)
			{
				// The publisher view is destroyed before super.onDestroy.
				adViewPub.destroy();
			}
			super.onDestroy();
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
	
	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref)
	{
		// Both preference reads have defaults: enabled is false and type is 0, and a missing id
		// becomes "". Example: enabled true and type 2 goes to initAdTechBanner. Enabled true with
		// a type of 0 or 3 matches neither branch, so the container is neither filled nor hidden.
		try
		{
			Log.e(TAG,"checkAndShowAdBanner called");
			// Check Ad Banner is enabled or not on this page
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false))
			{
				Log.e(TAG,"Ad Banner is enabled");
				
				// Show Ad Banner
				if(1 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					// Admob Ad
					initAdMobBanner(activity,rlAdContainer,  sharedPref.getString("bottomPageAdBannerId",""));
				}
				else if(2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					// AdTech Ad
					initAdTechBanner(activity,rlAdContainer, sharedPref.getString("bottomPageAdBannerId",""));
				}
			}
			else
			{
				Log.e(TAG,"Ad Banner is disabled");
				// GONE rather than INVISIBLE, so the empty container takes no layout space.
				hideAdBanner(rlAdContainer);
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
	
	@Override
	public void initAdTechBanner(Activity activity,final RelativeLayout rlContainer, final String alias)
	{
		try
		{
			Log.e(TAG,"initAdTechBanner called");
			
			// Initialize Ad Banner
			adBannerAdTech = new AdtechBannerView(activity);
			// The configuration is named after the app_name string, and its alias is the
			// bottomPageAdBannerId passed in as alias; the domain and network numbers are fixed
			// here.
			AdtechAdConfiguration adtechAdConfiguration = new AdtechAdConfiguration(getResources().getString(R.string.app_name));
			adtechAdConfiguration.setDomain("a.adtech.de");
			adtechAdConfiguration.setAlias(alias);
			adtechAdConfiguration.setNetworkId(1575);
			adtechAdConfiguration.setSubnetworkId(1);
			adtechAdConfiguration.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(adtechAdConfiguration);
			// Only success and failure do anything: success makes the container visible and sets
			// isAdLoaded, failure hides the container; the suspend, resume and leave callbacks are
			// empty.
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				
				@Override
				public void onAdSuspend() {
					
				}
				
				@Override
				public void onAdSuccess() {
					try
					{
						Log.e(TAG,"Adtech onAdSuccess");
						showAdBanner(rlContainer);
						isAdLoaded = true;
					}
					catch(Exception ex)
					{
						Log.e(TAG,ex);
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
						Log.e(TAG,"Adtech onAdFailure: " + cause.toString());
						hideAdBanner(rlContainer);
					}
					catch(Exception ex)
					{
						Log.e(TAG,ex);
					}
				}
			});
			// Clearing first keeps exactly one ad view in the container. No load is issued here;
			// the request comes from startAdTechBanner on resume.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		}
		catch(Exception ex)
		{
			Log.e(TAG,ex);
		}
	}
	
	@Override
	public void startAdTechBanner()
	{
		try
		{
			// Check Ad Tech Banner is enabled in this page or not
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				// Ad Tech Ad
				if(null != adBannerAdTech) {
					// Called on every resume, paired with stop() on every pause, so the banner
					// requests ads only while the screen is in the foreground.
					adBannerAdTech.load();
				}
				else {
					Log.e(TAG,"startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG,"Ad Tech Banner is loaded");
			}
			else {
				Log.e(TAG,"Ad Tech Banner is not loaded");
			}
		}
		catch(Exception ex) {
			Log.e(TAG,ex);
		}
		catch(Error er) {
			Log.e(TAG,er);
		}
	}
	
	@Override
	public void stopAdTechBanner()
	{
		try
		{
			// Check Ad Tech Banner is enabled in this page or not
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				// Ad Tech Ad
				if(null != adBannerAdTech) {
					adBannerAdTech.stop();
				}
				else {
					Log.e(TAG,"stopAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG,"Ad Tech Banner stopped");
			}
			else {
				Log.e(TAG,"Ad Tech Banner not stopped");
			}
		}
		catch(Exception ex) {
			Log.e(TAG,ex);
		}
		catch(Error er) {
			Log.e(TAG,er);
		}
	}
	
	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId)
	{
		try
		{
			Log.e(TAG,"initAdMobBanner called");
			// Create the adView
			adViewPub = new PublisherAdView(activity);
			// The size is fixed to the standard banner size and the unit id comes straight from
			// bottomPageAdBannerId.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
	
			// Create an ad request
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			
			// The builder gets no options, so the request carries no extra targeting.
			PublisherAdRequest adRequest = adRequestBuilder.build();
	
			// Add the AdListener
			adViewPub.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		    	isAdLoaded = true;
		  		Log.e(TAG,"onAdLoaded");
		  		showAdBanner(rlContainer);
		      }
	
		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	isAdLoaded = false;
		  		Log.e(TAG,"onAdFailedToLoad");
		  		// The error code only picks which log line is written; the container is hidden for
		  		// every code, including ones not listed.
		  		if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
		  			Log.e(TAG,"error code: internal error");
		  		else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
		  			Log.e(TAG,"error code: invalid request");
		  		else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
		  			Log.e(TAG,"error code: network error");
		  		else if(errorCode == AdRequest.ERROR_CODE_NO_FILL)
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
	
			// Load the adView with the ad request.
			adViewPub.loadAd(adRequest);
			// The view is added after loadAd, and the container's visibility changes only through
			// the listener, so it stays in its layout state until a result arrives.
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
	
	@Override
	public void showAdBanner(RelativeLayout rlAdContainer)
	{
		try
		{
			Log.e(TAG,"showAdBanner called");
			// This toggles the container, not the ad view, and does nothing when the container is
			// null.
			if(rlAdContainer != null)
			{
				rlAdContainer.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
	
	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer)
	{
		try
		{
			Log.e(TAG,"hideAdBanner called");
			if(rlAdContainer != null)
			{
				rlAdContainer.setVisibility(View.GONE);
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex);
		}
	}
    
}
