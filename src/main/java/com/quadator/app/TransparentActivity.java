/*
 * Shows one live-chat prompt as an alert dialog over an otherwise empty screen and finishes
 * whenever the dialog is answered or cancelled. onCreate reads the "Message" extra and the
 * preferences, then builds the dialog. Its buttons depend on the "checkInLiveChatRoom" flag,
 * stored in the same preference file the tracking base class uses. Flurry events record when the
 * prompt is shown, skipped or accepted.
 */
package com.quadator.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;

public class TransparentActivity extends TrackedActivity {

	private final String TAG = "TransparentActivity::";
	private String message = "", progName = "";
	/**
	 * A separate reference to the preference file; the base class keeps its own private one.
	 */
	private SharedPreferences sharedPref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hiding Title bar of this activity screen
		setContentView(R.layout.transparent_activity); // Setting the layout of this activity screen
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras(); 
		    // Without extras, message and progName keep their initial values.
		    if(extras!=null)
		    {
		    	message = extras.getString("Message");
			    progName = extras.getString("ProgName");
		    }
		    sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", MODE_PRIVATE);
		    showChatRoomOpenDialog();
		}catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
    private void showChatRoomOpenDialog() {
    	try {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);   			
			// adding the message to it
            builder.setMessage(message);
            String headerBtnPositive = getResources().getString(R.string.txt_btn_live_chat_ok);
            // A missing flag reads as false. With no entry, the positive button uses
            // txt_btn_live_chat_now and a Skip button is added; with true, only the
            // txt_btn_live_chat_ok button appears.
            boolean isLiveChatAvailable = sharedPref.getBoolean("checkInLiveChatRoom", false);
            if(!isLiveChatAvailable) {
            	headerBtnPositive = getResources().getString(R.string.txt_btn_live_chat_now);
            	builder.setNegativeButton(getResources().getString(R.string.txt_btn_live_chat_skip), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					FlurryAgent.logEvent("LIVE CHAT Popup Skipped");
    					// Closing this activity
    					TransparentActivity.this.finish();
    				}
    			});
            }
			builder.setPositiveButton(headerBtnPositive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closing this activity
					TransparentActivity.this.finish();
					// The flag is read again at click time instead of reusing isLiveChatAvailable,
					// so a change made while the dialog was open decides whether SplashScreen
					// starts. finish() above does not end this handler, so the launch still runs.
					if(!sharedPref.getBoolean("checkInLiveChatRoom", false)) {
						Log.e(TAG, "Live checkin false");
						FlurryAgent.logEvent("LIVE CHAT Popup ChatNow Clicked");
						Intent intent = new Intent(TransparentActivity.this, SplashScreen.class);
						intent.putExtra("isProgStart", true);
						startActivity(intent);
					}else {
						Log.e(TAG, "Live checkin true");
						FlurryAgent.logEvent("LIVE CHAT Popup Ok Clicked");
					}
				}
			});
			// set what would happen when the dialog is cancelled
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back or an outside touch cancels the dialog, and finishing here keeps the
				// activity from staying open with nothing to show.
				@Override
				public void onCancel(DialogInterface dialog) {
					// Closing this activity
					TransparentActivity.this.finish();
				}
			}).show();
    	}catch(Exception e) {
			Log.e(TAG, e);
		}catch(Error e) {
			Log.e(TAG, e);
		}
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Any configuration change delivered here pins the screen to portrait.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	try {
    		// This runs after the base onStart has opened the Flurry session, so the event falls
    		// inside it.
    		FlurryAgent.logEvent("LIVE CHAT Popup Shown");
    	}catch(Exception e) {
			Log.e(TAG, e);
		}
    }
    
    @Override
    protected void onDestroy() {
		try {
			// An exception from the base teardown is logged instead of propagating.
			super.onDestroy();
		}catch(Exception e) {
			Log.e(TAG, e);
		}
	}

}
