/*
 * Shows a help and terms screen in the app's custom typeface, with optional contact-email and
 * terms-URL rows filled from shared preferences, social icons that open stored page addresses, and
 * a bottom ad banner. onCreate loads the "QuadatorSharedPref" store into sharedPref, which the
 * click handler and all banner methods then read. checkAndShowAdBanner picks one of two ad SDK
 * banners by a stored type and builds its view. The lifecycle callbacks then load, stop, resume,
 * pause or destroy that banner. A nested AsyncTask, started from onStart when feedback text is
 * pending, sends it to the server behind a progress dialog built through onCreateDialog.
 */
package com.quadator.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class HomeHelp extends TrackedActionBarActivity implements View.OnClickListener , AdBannerActivities{
	/**
	 * Custom typeface from CustomFont, applied to every text view set up in onCreate, including
	 * the optional email and URL rows.
	 */
	private Typeface tf;
	private final String TAG = "HomeHelp::";
	private SharedPreferences sharedPref;
	/**
	 * Null until the first showDialog(progressDialogId) reaches onCreateDialog; onPostExecute
	 * null-checks it before dismissing.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Dialog id passed to showDialog and matched in the onCreateDialog switch.
	 */
	private final int progressDialogId=1;
	/**
	 * Closed after a successful feedback save when it is showing; the code null-checks it before
	 * use.
	 */
	private Dialog dialogFeedback;
	/**
	 * Pending feedback text; onStart sends it only when it is non-empty and resets it to "" right
	 * after starting the task, so one text is sent once.
	 */
	private String strFeedback="";
	
	//Ad Banner
	private AdtechBannerView adBannerAdTech;
		
	/**
	 * Created only by initAdMobBanner, so it stays null when banners are off or the stored type is
	 * not 1; every lifecycle method null-checks it.
	 */
	private PublisherAdView adViewPub;
	/**
	 * Holds whichever banner view was built; the ad callbacks switch it between VISIBLE and GONE.
	 */
	private RelativeLayout rlAdContainer = null;
	
	/**
	 * Set true on a successful load from either SDK and false on an AdMob load failure.
	 */
	private boolean isAdLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_help);
		
		try 
		{	
			// Every preference key read in this class comes from this private store: contactEmail,
			// termsUrl, fbPageUrl, twPageUrl and the ad banner keys.
			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			
			tf = CustomFont.get(this);
			
			// If the theme gives no action bar, the calls below throw and the catch skips the rest
			// of setup, including the banner.
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			
			actionBar.setTitle(getResources().getString(R.string.title_help));
			
			// One TextView variable is reused for each label, since each only needs the typeface
			// set.
			TextView txt = (TextView) findViewById(R.id.txt_help);
			txt.setTypeface(tf);
						
			txt = (TextView) findViewById(R.id.txt_terms);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help1);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help2);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help4);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help5);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help6);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_help7);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_terms1);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_terms2);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_terms3);
			txt.setTypeface(tf);
			
			txt = (TextView) findViewById(R.id.txt_terms4);
			txt.setTypeface(tf);
			
			LinearLayout lLayout = (LinearLayout) findViewById(R.id.ll_terms_email);
			// A missing key defaults to "", so the row is hidden unless an email is stored; when
			// shown, the text is the label string, a space, then the email.
			if(!Util.isEmptyString(sharedPref.getString("contactEmail", ""))){
				lLayout.setVisibility(LinearLayout.VISIBLE);
				
				txt = (TextView) findViewById(R.id.txt_terms_email);
				txt.setText(getResources().getString(R.string.txt_terms_email) + " " +sharedPref.getString("contactEmail", ""));
				txt.setTypeface(tf);
			}else
			{
				lLayout.setVisibility(LinearLayout.GONE);
			}
			
			
			// Same pattern as the email row: shown only for a non-empty stored termsUrl, as label,
			// space, then URL.
			lLayout = (LinearLayout) findViewById(R.id.ll_terms_url);
			if(!Util.isEmptyString(sharedPref.getString("termsUrl", ""))){
				lLayout.setVisibility(LinearLayout.VISIBLE);
				
				txt = (TextView) findViewById(R.id.txt_terms_url);
				txt.setText(getResources().getString(R.string.txt_terms_url) + " " +sharedPref.getString("termsUrl", ""));
				txt.setTypeface(tf);
			}else{
				lLayout.setVisibility(LinearLayout.GONE);
			}
			
			// Both icons share this activity as listener; onClick tells them apart by view id.
			ImageView imgView = (ImageView) findViewById(R.id.img_fb);
			imgView.setOnClickListener(this);
			
			imgView = (ImageView) findViewById(R.id.img_tw);
			imgView.setOnClickListener(this);
			
			//Ad Banner
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_help);
			
			// Must run after rlAdContainer is assigned, because the banner init methods add their
			// view to it and hideAdBanner changes its visibility.
			checkAndShowAdBanner(this, sharedPref);
			
		} catch (Exception e) {
			Log.e(TAG,e);
		}		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) 
		{
			case R.id.img_fb:
				// Connectivity is checked first; when offline only a toast is shown and no
				// activity is started.
				if (InternetConnectivity.isInternetConnected(HomeHelp.this)) {
					// A missing fbPageUrl key parses the default "" into an empty Uri.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getString("fbPageUrl", "")));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						// No app opens the address, e.g. when none is stored.
						Log.e(TAG, e);
					}
				} else {
					Util.showToastNoInternet(HomeHelp.this);
				}
				break;
				
			case R.id.img_tw:
				if (InternetConnectivity.isInternetConnected(HomeHelp.this)) {
					// Same flow as the Facebook icon, using the stored twPageUrl.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getString("twPageUrl", "")));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						// No app opens the address, e.g. when none is stored.
						Log.e(TAG, e);
					}
				} else {
					Util.showToastNoInternet(HomeHelp.this);
				}
				break;				
		}
		
	}
	
	
	/**
	 * Legacy managed-dialog hook reached through showDialog; the activity keeps the dialog after
	 * the first call, so the ProgressDialog is built once per activity instance. Other ids return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch(id) {
        case progressDialogId:
            try{
            	mProgressDialog = new ProgressDialog(this);            	
            	mProgressDialog.setMessage("Loading...");
            	dialog = mProgressDialog;
            }catch(Exception e){
            	Log.e(TAG,e);
            }
            break;
            
        default:
            dialog = null;
        }
        return dialog;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// Requests portrait again on every configuration change, so the screen stays locked to
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Logged each time the screen becomes visible, not once per creation.
			FlurryAgent.logEvent("HomeHelp Page");
			
			// Feedback is sent only when both a user token and pending text exist; otherwise the
			// text stays pending for a later onStart.
			if(!Util.isEmptyString(Util.getUserTokenNew(HomeHelp.this)) && 
					!Util.isEmptyString(strFeedback)){
				// Parameter order matters: doInBackground reads params[0] as the action name and
				// params[1] as the text.
				new FeedbackAsync().execute("setUserFeedback",strFeedback);
				strFeedback = "";
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG,e);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The up/home arrow finishes the activity; true is returned for every item, so no selection is
	 * passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Resumed only if the AdMob view was created in onCreate.
			if (adViewPub != null) {
				adViewPub.resume();
			}
			
			// startAdTechBanner checks the preferences itself, so this call is harmless when the
			// banner is off or of type 1.
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG,e);
		} 
	}

	@Override
	public void onPause() {
		try {
			// The AdMob view is paused before super.onPause, while the Adtech banner is stopped
			// after it.
			if (adViewPub != null) {
				adViewPub.pause();
			}
			
			super.onPause();
			
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG,e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the AdMob view before the activity is torn down.
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG,e);
		}
	}

	
	//-----------------Ad Banner Methods---------------------
	
	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref){
		try {
			Log.e(TAG,"checkAndShowAdBanner called");
			// A missing flag defaults to false and hides the container. Type values other than 1
			// or 2 build no banner and leave the container as it is.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false)){
				Log.e(TAG,"Ad Banner is enabled");
				
				// 1 = AdMob banner, 2 = Adtech banner
				if(1 == sharedPref.getInt("bottomPageAdBannerType", 0)){
					// Both banner types read their unit id or alias from the same
					// bottomPageAdBannerId key.
					initAdMobBanner(activity,rlAdContainer,sharedPref.getString("bottomPageAdBannerId", ""));
				}else if(2 == sharedPref.getInt("bottomPageAdBannerType", 0)){
					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));					
				}
				
			}else{
				Log.e(TAG,"Ad Banner is disabled");
				
				hideAdBanner(rlAdContainer);
			}
		}catch (Exception e) {
			Log.e(TAG,e);
		}		
	}

	@Override
	public void initAdTechBanner(final Activity activity, final RelativeLayout rlContainer,String alias) {
		
		try {
			Log.e(TAG,"initAdTechBanner called");
			
			// Builds a new view on each call and replaces the field; the ad is not requested here
			// but later by startAdTechBanner from onResume.
			adBannerAdTech = new AdtechBannerView(activity);
			// Create AdtechAdConfiguration
			AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(R.string.app_name));
			// Set domain, alias, network id and subnetwork id
			config.setDomain( "a.adtech.de" );
			config.setAlias( alias );
			
			config.setNetworkId( 1575 );
			config.setSubnetworkId( 1 );
			// enable ImageBanner Resize
			config.enableImageBannerResize( true );
			// Set this AdtechAdConfiguration for this MobileSDK AdView
			adBannerAdTech.setAdConfiguration(config);
			// Create a Viewcallback and register for callback
			AdtechBannerViewCallback callback = new AdtechBannerViewCallback() {				
				@Override
				public void onAdSuspend() {
				}
				
				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG,"Adtech onAdSuccess");
						
						// The container is made visible only once an ad arrives.
						showAdBanner(rlContainer);
						
						isAdLoaded = true;
					} catch (Exception e) {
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
				public void onAdFailure( ErrorCause error ) {
					try {
						Log.e(TAG,"Adtech onAdFailure: "+ error.toString());
						
						// On failure the container is hidden so no empty space stays on screen.
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG,e);
					}									
				}
			};
			
			adBannerAdTech.setViewCallback(callback);
			
			// Clearing first keeps a single banner in the container if init runs again.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
			
		} catch (Exception e) {
			Log.e(TAG,e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			// Uses the same gate as checkAndShowAdBanner, so load() runs only for an enabled type
			// 2 banner; the "loaded" log is written even when the view is null.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) &&
					2 == sharedPref.getInt("bottomPageAdBannerType", 0)){
				if(adBannerAdTech != null){
					adBannerAdTech.load();
				}else{
					Log.e(TAG,"startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG,"Ad Tech Banner is loaded");
			}else{
				Log.e(TAG,"Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}catch (Error e) {
			Log.e(TAG,e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			// Mirrors startAdTechBanner's gate, so stop() reaches only a banner that start could
			// have loaded.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) &&
					2 == sharedPref.getInt("bottomPageAdBannerType", 0)){
				if(adBannerAdTech != null){
					adBannerAdTech.stop();
				}else{
					Log.e(TAG,"stopAdTechBanner: adBannerAdTech is null");
				}
				
				Log.e(TAG,"Ad Tech Banner stopped");
			}else{
				Log.e(TAG,"Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}catch (Error e) {
			Log.e(TAG,e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity,final RelativeLayout rlContainer,String adUnitId) {
		try {
			Log.e(TAG,"initAdMobBanner called");
			// Create the banner. Set the ad size and ID.
			
			adViewPub = new PublisherAdView(activity);
			// Fixed standard banner size; the container's layout decides where it sits.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			
			// Build a generic ad request.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			
			// Register an AdListener to observe the ad lifecycle.
			adViewPub.setAdListener(new AdListener() {
			    // Marks the ad loaded and reveals the container, which may be hidden from an
			    // earlier failure.
			    public void onAdLoaded() {    
			    	isAdLoaded = true;
			    	Log.e(TAG,"onAdLoaded");
			    	showAdBanner(rlContainer);
			    }

			    // Known error codes get an extra log line, and any other code adds none; every
			    // failure ends by hiding the container.
			    public void onAdFailedToLoad(int errorCode) {
			    	isAdLoaded = false;
			        Log.e(TAG,"onAdFailedToLoad");
			        
			        if(errorCode ==  AdRequest.ERROR_CODE_INTERNAL_ERROR){
			        	Log.e(TAG,"error code: internal error");
			        }else if(errorCode ==  AdRequest.ERROR_CODE_INVALID_REQUEST){
			        	Log.e(TAG,"error code: invalid request");
			        }else if(errorCode ==  AdRequest.ERROR_CODE_NETWORK_ERROR){
			        	Log.e(TAG,"error code: network error");
			        }else if(errorCode ==  AdRequest.ERROR_CODE_NO_FILL){
			        	Log.e(TAG,"error code: no fill");
			        }
			        hideAdBanner(rlContainer);
			    }
			    
			    public void onAdOpened() {
			        Log.e(TAG,"onAdOpened");
			    }

			    public void onAdClosed() {
			    	Log.e(TAG,"onAdClosed");
			    }

			    public void onAdLeftApplication() {
			        Log.e(TAG,"onAdLeftApplication");
			    }
			});
			
			// Start loading the ad in the background.
			adViewPub.loadAd(adRequest);
			
			// Clearing first keeps a single banner in the container.
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
			
		} catch (Exception e) {
			Log.e(TAG,e);
		}
	}

	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG,"showAdBanner called");
			// Null is tolerated because the banner callbacks pass in the container captured at
			// init time.
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(RelativeLayout.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}	
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG,"hideAdBanner called");
			if(rlAdContainer != null){
				// GONE rather than INVISIBLE, so the empty banner area takes no layout space.
				rlAdContainer.setVisibility(RelativeLayout.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}		
	}
	
	
	//---------------------------------------------------------------------------------------------------------
	/** Background Async task to submit the user's feedback to the app server **/
	private class FeedbackAsync extends AsyncTask<String, Void, String[]> {
		
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		boolean isSaved = false;		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// The first showDialog call builds the dialog through onCreateDialog, and later calls
			// reuse it.
			showDialog(progressDialogId);
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Only slot 0 is filled, with the action name, which onPostExecute checks before
			// reacting.
			String[] objResult = new String[2];			
			if (params != null) {
				try {
					// An array with fewer than two entries throws here and the catch leaves
					// objResult[0] null, so onPostExecute shows no toast.
					if (params[1]!= null
							&& params[0].equalsIgnoreCase("setUserFeedback")) {
						objResult[0] = "setUserFeedback";
						// If the API call throws, isSaved stays false while objResult[0] is
						// already set, so the failure toast is shown.
						isSaved = UserHomeApi.setUserFeedback(HomeHelp.this, params[1]);	
					} 				
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return objResult;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String[] result) {
			try {
				// A null or different tag skips both toasts, but the finally block still closes
				// the progress dialog.
				if (result != null && result[0]!= null &&  result[0].equalsIgnoreCase("setUserFeedback")) {
					
					if (isSaved) {
						Util.showToast(HomeHelp.this, "Your feedback is submitted successfully");
						// strFeedback is cleared here only when dialogFeedback is non-null.
						if (dialogFeedback != null  ) {
							strFeedback="";
							if (dialogFeedback.isShowing()) {
								dialogFeedback.dismiss();
							}
						}
					} else {
						Util.showToast(HomeHelp.this, "Oops! there was some issue. Plz try again.");
					}					
				}

			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// Runs whatever the outcome, so the progress dialog never stays open after the
				// task ends.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}
		}

	}

}
