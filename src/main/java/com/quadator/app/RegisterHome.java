/*
 * Runs the registration entry screen, which offers a Facebook connect, a skip button and a hidden
 * phone-registration button. Tapping the Facebook image configures SimpleFacebook, starts login
 * and shows a progress dialog. The login result comes back through onActivityResult to the login
 * listener, which then requests the profile. The profile listener dismisses the dialog and hands
 * session and profile to connectViaFacebook. That method stores the Facebook id and token in
 * private preferences and opens SignUp with the profile details. A static reference to the live
 * instance lets other code close this screen through finishActivity.
 */
package com.quadator.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.flurry.android.FlurryAgent;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class RegisterHome extends TrackedActionBarActivity  implements View.OnClickListener{
	
	/**
	 * Holds the most recently created instance so the static finishActivity() can close it; null
	 * until the first onCreate and again once that instance is destroyed.
	 */
	private static RegisterHome activity = null;
	/**
	 * Prefix passed to every Log call in this class.
	 */
	private static String TAG = "RegisterHome : ";
	private Typeface typeface = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Assigned on each onResume and again when a Facebook connect starts; both listeners and
	 * onActivityResult read it.
	 */
	private SimpleFacebook mSimpleFacebook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_home);
		
		// All setup shares one try, so an exception in any step logs and skips every later step,
		// leaving later views without listeners or typeface.
		try {
			activity = this;
			typeface = CustomFont.get(getApplicationContext());
			
			mProgressDialog = new ProgressDialog(activity);
			// Touching outside does not close the dialog; only the listener callbacks dismiss it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading...");
			
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
	        actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
		    actionBar.setTitle(getResources().getString(R.string.ab_title_register));
		    
		    TextView txt_or = (TextView) findViewById(R.id.txt_or);
		    txt_or.setTypeface(typeface);
		    
		    TextView txt_or1 = (TextView) findViewById(R.id.txt_or1);
		    txt_or1.setTypeface(typeface);
		    
		    ImageView img_fb_connect = (ImageView) findViewById(R.id.img_fb_connect);
		    img_fb_connect.setOnClickListener(this);
		    
		    ImageView img_mbl_connect = (ImageView) findViewById(R.id.img_mbl_connect);
		    img_mbl_connect.setOnClickListener(this);
		    // Hidden, so the visible choices are Facebook connect and skip.
		    img_mbl_connect.setVisibility(View.GONE);
		    
		    Button btn_skip = (Button) findViewById(R.id.btn_skip);
		    btn_skip.setTypeface(typeface);
		    btn_skip.setOnClickListener(this);
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		// Used only by the phone-registration branch.
		Intent intent;
		switch (v.getId()) {
			case R.id.img_fb_connect:
				try {
					connectFBWithBasicPermissions();
					// connectFBWithBasicPermissions catches its own exceptions and errors, so this
					// event is logged once login has been started, whether or not login later
					// succeeds.
					FlurryAgent.logEvent("Connect Via Facebok");
				} catch (Exception e1) {
					Log.e(TAG, e1);
				}
			break;
			
			case R.id.img_mbl_connect:
				try {
					intent = new Intent(this, Register.class);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			break;
			
			case R.id.btn_skip:
				// Finishes the instance held in the static field, which is normally this one.
				finishActivity();
			break;
	
			default:
			break;
		}
	}
	
	/**
	 * Static so code outside this instance can close the registration screen; does nothing when no
	 * instance is alive.
	 */
	public static void finishActivity() {
		try	{
			if (activity != null) {
				activity.finish();	
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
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
		// The superclass result decides whether the inflated menu is shown.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up arrow closes the screen. True is returned for every item, so no selection reaches
	    // the superclass handler.
	    switch (item.getItemId()) {
		    case android.R.id.home:
		        finish();
	        break;
		    default:
	        break;
	    }
	    return true;
	}
	
	//Facebook Login functions
	
	/**
     * Facebook : On Login Listener 
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener()
    {
        // Every failure path here and in onProfileListener dismisses the dialog shown by
        // connectFBWithBasicPermissions.
        @Override
        public void onFail(String reason){
            Log.e(TAG, "Failed to login: " + reason);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
        }
        @Override
        public void onException(Throwable throwable){
            Log.e(TAG, "Bad thing happened- Exception: " + throwable.getMessage(), throwable);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
        }
        @Override
        public void onThinking(){
        }
        @Override
        public void onLogin(){
        	try {
        		// Success does not finish the flow; the dialog stays up until onProfileListener
        		// reports the profile or a failure.
        		mSimpleFacebook.getProfile(onProfileListener);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
        }
        @Override
        public void onNotAcceptingPermissions(Permission.Type type){
            Log.e(TAG, "You didn't accept permissions");
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
        }
    };
    
    /********************************************
	 * Facebook OnProfile listener
	 */
    final OnProfileListener onProfileListener = new OnProfileListener(){
		@Override
		public void onFail(String reason){
			Log.w(TAG, reason);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		@Override
		public void onException(Throwable throwable){
			Log.e(TAG, "Bad thing happened", throwable);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		@Override
		public void onThinking(){
			Log.i(TAG, "Thinking...");
		}
		@Override
		public void onComplete(Profile profile){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The session is passed along so its access token can be stored and used for the
			// picture path.
			connectViaFacebook(mSimpleFacebook.getSession(), profile);
		}
	};
    
    /**
     * Requests public profile, friends and email. Because asking for all permissions at once is
     * off, permissions may be asked for in more than one step. setConfiguration must run before
     * getInstance so the instance picks up this app id and these permissions.
     */
    private void connectFBWithBasicPermissions() {
		try {	
			
			// set the Permissions for all of the calls
		    Permission[] permissions = new Permission[] {
			    Permission.PUBLIC_PROFILE,
			    Permission.USER_FRIENDS,
			    Permission.EMAIL
		    };
		     
			SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		    .setAppId(getResources().getString(R.string.fb_app_id))
		    .setNamespace("")
		    .setPermissions(permissions)
		    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
		    .setAskForAllPermissionsAtOnce(false)
		    .build();
			
			SimpleFacebook.setConfiguration(configuration);
	        mSimpleFacebook = SimpleFacebook.getInstance(this);
	        mSimpleFacebook.login(mOnLoginListener);
	        
			// Shown right after login() starts; the failure, exception and refused-permission
			// callbacks of both listeners and the profile's arrival dismiss it.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Forwards every activity result so the Facebook login screen's reply reaches
	    // mOnLoginListener.
	    super.onActivityResult(requestCode, resultCode, data);
	    try { 
		    Log.e(TAG, "onActivityResult");
		    Log.e(TAG, "FB getActive Session called");
		    
		    mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static field only if it still points at this instance, so a newer instance
		// created earlier stays reachable by finishActivity.
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//get the Simple Facebook instance after initial configuration
        mSimpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	//Stores the Facebook id and token, then opens sign up with the profile details
    private void connectViaFacebook(Session session, Profile user) {
		try{
			Log.e(TAG, "Required permissions granted");
		
			SharedPreferences sharedPref = activity.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			Log.e(TAG, "FB Final Response: "+user.toString());
			String userName = user.getUsername();
			String userEmail = user.getEmail();
			// The picture path carries the session's access token as a query parameter.
			String imagePath = "https://graph.facebook.com/me/picture?type=large&method=GET&access_token="+session.getAccessToken();
			
			Log.e(TAG, "Email: "+userEmail);
			Log.e(TAG, "userName: "+userName);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("facebookUserId", user.getId());
			editor.putString("facebookAccessToken", session.getAccessToken());
			// commit writes synchronously, so the id and token are on disk before SignUp starts.
			editor.commit();

			Intent intent = new Intent(activity, SignUp.class);
			// Marks the sign-up as coming from Facebook so SignUp receives the Facebook id
			// alongside the profile fields.
			intent.putExtra("IsFBLogin",	true);
			intent.putExtra("FBId",			user.getId());
			intent.putExtra("Username",			userName);
			// Java string concatenation turns a null part into the text null, so a first name Ann
			// with no last name gives "Ann null".
			intent.putExtra("FBName",			user.getFirstName()+" "+user.getLastName());
			intent.putExtra("Email",	userEmail);
			intent.putExtra("ImagePath", imagePath);
			activity.startActivity(intent);

		}catch(Exception e){
			Log.e(TAG, e);
		}		

	}

}
