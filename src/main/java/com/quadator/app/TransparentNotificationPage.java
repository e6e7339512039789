/*
 * Turns a pushed AppNotification into a popup dialog fragment over an otherwise empty screen.
 * onCreate and onNewIntent each read the parcel into notification and branch on its type to one of
 * two show methods. onNewIntent first dismisses any dialog still open, so the newest notification
 * replaces it. Each show method swaps out an earlier fragment with the same tag in one
 * transaction, keeps a reference to the new dialog and logs a Flurry event. Exceptions, including
 * a missing parcel, are logged and leave the screen without a popup.
 */
package com.quadator.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.fragment.DialogFragmentNotification;
import com.synoto.icouch.fragment.DialogFragmentQuiz;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;

/**
 * Shows one popup for the AppNotification parcel under "com.quadator.app.Notification". Types 1-4
 * show the update dialog and types 5-6 the quiz dialog. Any other type shows nothing.
 */
public class TransparentNotificationPage extends TrackedFragmentActivity implements View.OnClickListener {
	
	private final String TAG = "TransparentQuizPage::";
	/**
	 * Holds the notification on screen; onNewIntent replaces it with each new one.
	 */
	private AppNotification notification = null;
	/**
	 * These hold the last dialogs shown so onNewIntent can dismiss them before showing the next.
	 */
	private DialogFragment dialogNotificationQuiz = null, dialogNotificationUpdate = null, dialogNotificationRate = null;
	private SharedPreferences sharedPref = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); // Hiding Title bar of this activity screen
 		setContentView(R.layout.transparent_notification_layout); // Setting the layout of the notification page
 		try {
 			// If the extra is absent this is null, and getType below throws; the catch logs it and
 			// no dialog appears.
 			notification = getIntent().getParcelableExtra("com.quadator.app.Notification");
 			// Types 1-4 show an update popup, types 5 and 6 a quiz popup
 			if(notification.getType() == 1 || notification.getType() == 2 || notification.getType() == 3 || notification.getType() == 4){
				showNotificationUpdate();
			}else if(notification.getType() == 5 || notification.getType() == 6){
				showNotificationQuiz();
			}
 		}catch (Exception e) {
			Log.e(TAG, e);
		}
    }
    
    @Override
	protected void onNewIntent(Intent intent){
		try {
			// The base class's onNewIntent reports the new extras to NorvoNia before the popup is
			// rebuilt.
			super.onNewIntent(intent);
			Log.i(TAG,"New Intent Arrived");
			notification = intent.getParcelableExtra("com.quadator.app.Notification");
			// Dismissing first leaves only the new dialog; the null checks cover dialog kinds not
			// shown yet.
			if(dialogNotificationUpdate!=null)
				dialogNotificationUpdate.dismiss();
			if(dialogNotificationQuiz!=null)
				dialogNotificationQuiz.dismiss();
			if(dialogNotificationRate!=null)
				dialogNotificationRate.dismiss();
			if(notification.getType() == 1 || notification.getType() == 2 || notification.getType() == 3 || notification.getType() == 4){
				showNotificationUpdate();
			}else if(notification.getType() == 5 || notification.getType() == 6){
				showNotificationQuiz();
			}
		}catch (Exception e) {
			Log.e(TAG, e);
		}
	}

    private void showNotificationQuiz() {
    	try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// Removing a leftover fragment with this tag in the same transaction as show keeps at
			// most one quiz dialog attached.
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogTagNotificationQuiz");
			if (prev != null) {
				fragmentTransaction.remove(prev);
			}
			// Maps notification type to quiz type: type 5 gives 2 and type 6 gives 1. The value
			// would stay 0 only for a type the callers above never send here.
			int quizType = 0;
			if(notification.getType() == 5){
				quizType = 2;
			}else if(notification.getType() == 6){
				quizType = 1;
			}
			dialogNotificationQuiz = DialogFragmentQuiz.newInstance(notification.getId(), notification.getMediaPath(),"",quizType, notification.getHeader());
			// show adds the fragment under the tag and commits the transaction, so no separate
			// commit is needed.
			dialogNotificationQuiz.show(fragmentTransaction, "dialogTagNotificationQuiz");
			Log.e(TAG, "Popup Notification Quiz shown");
			FlurryAgent.logEvent("PopupNotification Quiz Shown");
    	}catch(Exception e) {
			Log.e(TAG, e);
		}
	}
    
    private void showNotificationUpdate() {
    	try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogTagNotificationUpdate");
			if (prev !=
					null) {
				fragmentTransaction.remove(prev);
			}
			// The update dialog receives the whole notification parcel, whereas the quiz path
			// passes selected fields.
			dialogNotificationUpdate = DialogFragmentNotification.newInstance(notification);
			dialogNotificationUpdate.show(fragmentTransaction, "dialogTagNotificationUpdate");
			Log.e(TAG, "Popup Notification Update shown");
			FlurryAgent.logEvent("PopupNotification Update Shown");
    	}catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			v.getId();
		}catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Any configuration change that reaches here locks the screen to portrait.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	@Override
    protected void onStart()
    {
        super.onStart();
        // This is logged after the base onStart has opened the Flurry session.
        FlurryAgent.logEvent("PushPopup Notification");
    }
	
}
