/*
 * Wires a FragmentActivity's lifecycle to the NorvoNia, Flurry and Facebook SDKs and to the
 * "checkInApp" preference. onCreate sets up wr and the "QuadatorSharedPref" preferences, which
 * onNewIntent, onResume and onPause reuse. If NorvoNia setup fails, wr stays null and later steps
 * are skipped or caught. onStart and onStop flip AppContext's running flag around one Flurry
 * session, and resume and pause set or clear "checkInApp". Errors in the try blocks are logged and
 * swallowed.
 */
package com.quadator.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.Log;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

/**
 * Tracking base for FragmentActivity screens. It reports push extras and resume/pause to
 * NorvoNia, opens a Flurry session for each start/stop, activates Facebook app events, and keeps
 * "checkInApp" true while resumed.
 */
public class TrackedFragmentActivity extends FragmentActivity {
	/**
	 * Null until NorvoNiaAPI.getInstance succeeds in onCreate; it is public so subclasses share
	 * it.
	 */
	public NorvoNiaAPI wr = null;
	private final String TAG = "TrackedFragmentActivity::";
	private SharedPreferences sharedPref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading the preferences first keeps sharedPref set even if getInstance or the push
		// report throws.
		try {
			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", MODE_PRIVATE);
			wr = NorvoNiaAPI.getInstance(getApplicationContext());
			wr.event.pushNotificationEvent(getIntent().getExtras());
		}catch(NorvoNiaMetaDataNotFoundException e) {
            Log.e(TAG, e);
        }catch(NorvoNiaPermissionsNotSatisfied e){
            Log.e(TAG, e);
        }catch(Exception e){
            Log.e(TAG, e);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// With wr never set, the exception lands in the catch and these extras are not reported.
		try{
			wr.event.pushNotificationEvent(intent.getExtras());
		}catch(Exception e){ Log.e(TAG, e);}
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
    	AppContext.getInstance().setIsAppRunning(true);
    	// Paired with onEndSession in onStop, this makes each start/stop span a single Flurry
    	// session.
    	FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
        AppContext.getInstance().setIsAppRunning(false);
        FlurryAgent.onEndSession(this);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
		// A single try wraps all steps, so a throw from activityResumed also skips the flag write
		// and Facebook activation.
		if (wr != null)
			wr.activityResumed(this);
    	if(sharedPref == null)
    		sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("checkInApp", true);
		// commit stores the value synchronously before the method continues.
		editor.commit();
		Log.e("AppCheckIn","App checkin set to true");
		AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
		}catch(Exception e) {
            Log.e(TAG, e);
        }catch(Error e) {
            Log.e(TAG, e);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
		// Because the pause is reported first, a throw from activityPaused leaves "checkInApp"
		// true.
		if (wr != null)
			wr.activityPaused(this);
    	if(sharedPref == null)
    		sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("checkInApp", false);
		editor.commit();
		Log.e("AppCheckIn","App checkin set to false");
		}catch(Exception e) {
            Log.e(TAG, e);
        }catch(Error e) {
            Log.e(TAG, e);
        }
	}
}
