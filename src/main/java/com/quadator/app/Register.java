/*
 * Runs a sign-up screen that moves through three panels: enter a mobile number, enter the SMS
 * code, then enter name, email and photo. Network work goes through RegisterAsync, which calls
 * RegisterApi on a background thread and stores its results in the "QuadatorSharedPref"
 * preferences; its onPostExecute then switches panels. Because user_mobile, mobile_verify_code and
 * isMobileVerified stay in preferences, onCreate can reopen the screen at the matching panel. A
 * delayed runnable and a one-second Timer control when a code may be resent. A successful
 * "register" request starts push registration and then closes the screen or opens RegisterWebView.
 */
package com.quadator.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.UserDetailsApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the Register screen
 */
public class Register extends TrackedActionBarActivity implements OnClickListener {

	private final String TAG = "Register::";
	private SharedPreferences sharedPref;
	/**
	 * Id passed to showDialog from the terms link and matched in onCreateDialog.
	 */
	private final int dialogTCId = 2;
	private Dialog dialogTC;
	/**
	 * One progress dialog shared by every RegisterAsync run. It is shown in onPreExecute and
	 * dismissed in onPostExecute, except after a successful register.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * A non-null value adds the "Remove photo" choice in imageDialog.
	 */
	private Bitmap bitmapUserImg;
	private final static int SELECT_PICTURE_GALLERY_KITKAT = 1;
	private final static int SELECT_PICTURE_GALLERY_NORMAL = 2;
	private final static int CAMERA_REQUEST = 1888;
	/**
	 * Milliseconds between receiving a code and showing the resend row.
	 */
	private final static int TIME_SHOW_RESEND = 15000;
	/**
	 * Length of the resend countdown, in seconds.
	 */
	private final int RESEND_DELAY = 60;
	private Button btnResendCode;
	private RoundedImageView imgUser;
	private String strSecs;
	/**
	 * Seconds left before resending is allowed. It is written by resendRunnable, by startTimer on
	 * every tick, and by the resend click.
	 */
	private int second;
	/**
	 * Cleared when the user edits the number or verifies the code, so a resendRunnable that is
	 * still pending does not show the resend row.
	 */
	private boolean showResend = true;
	private RelativeLayout rlEnterMobile, rlVerifyCode, rlResendCode,
			rlUserInfo;
	/**
	 * Pre-compiled regular expression pattern to validate email addresses.
	 */
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "("
					+ "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	private Typeface typeface;
	private Typeface typefaceBold;
	private int screenWidth, screenHeight;

	Handler handler = new Handler();
	/**
	 * Created in onPostExecute after a code arrives. The verify click and onDestroy cancel it
	 * through resendHandler.
	 */
	private Runnable resendRunnable;
	private Handler resendHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// All setup runs in one try block, so a failure is logged and the views after that point
		// keep their layout defaults.
		try {
			View v = findViewById(R.id.rl_register);
			Util.hideKeyboard(this, v);

			screenWidth = Util.getScreenWidth(Register.this);
			screenHeight = Util.getScreenHeight(Register.this);

			// The same preferences file is read and written by RegisterAsync and onClick. It
			// carries the registration state across launches.
			sharedPref = getApplicationContext().getSharedPreferences(
					"QuadatorSharedPref", MODE_PRIVATE);

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading...");

			typeface = CustomFont.get(Register.this);// For normal Text
			typefaceBold = CustomFont.getBold(Register.this);// For Bold text

			ActionBar ab = getSupportActionBar();
			ab.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ab_previous);
			ab.setTitle(getResources().getString(R.string.ab_title_register));

			imgUser = (RoundedImageView) findViewById(R.id.img_user);

			// For under line
			String strChangeImg = getResources().getString(R.string.txt_change_img);
			SpannableString content = new SpannableString(strChangeImg);
			content.setSpan(new UnderlineSpan(), 0, strChangeImg.length(), 0);

			TextView txtChangeUserImg = (TextView) findViewById(R.id.txt_change_user_img);
			txtChangeUserImg.setTypeface(typeface);
			txtChangeUserImg.setText(content);
			RelativeLayout rlUserImage = (RelativeLayout) findViewById(R.id.rl_img_user);
			rlUserImage.setOnClickListener(this);

			TextView txtEnterMobile = (TextView) findViewById(R.id.txt_enter_mobile);
			txtEnterMobile.setTypeface(typeface);

			TextView txtEnterMobilePrefix = (TextView) findViewById(R.id.txt_enter_mobile_prefix);
			txtEnterMobilePrefix.setTypeface(typeface);

			TextView txtMobileToVerifyPrefix = (TextView) findViewById(R.id.txt_mobile_to_verify_prefix);
			txtMobileToVerifyPrefix.setTypeface(typeface);

			TextView txtUserInfoHeader = (TextView) findViewById(R.id.txt_user_info_header);
			txtUserInfoHeader.setTypeface(typeface);
			// Uses the stored header text when there is one, otherwise the bundled string.
			if (!Util.isEmptyString(sharedPref.getString("msgRegisterText", ""))) {
				txtUserInfoHeader.setText(sharedPref.getString("msgRegisterText", ""));
			} else {
				txtUserInfoHeader.setText(getResources().getString(R.string.register_make_sure));
			}

			TextView txtVerifyCode = (TextView) findViewById(R.id.txt_verify_code);
			txtVerifyCode.setTypeface(typeface);

			TextView txtChangeUserImgAgain = (TextView) findViewById(R.id.txt_change_user_img);
			txtChangeUserImgAgain.setTypeface(typeface);

			TextView txtMobileToVerify = (TextView) findViewById(R.id.txt_mobile_to_verify);
			txtMobileToVerify.setTypeface(typeface);

			TextView txtVerifiedMobile = (TextView) findViewById(R.id.txt_verified_mobile);
			txtVerifiedMobile.setTypeface(typeface);

			TextView txtSmsSent = (TextView) findViewById(R.id.txt_sms_sent);
			txtSmsSent.setTypeface(typeface);

			TextView txtCodeNotReceive = (TextView) findViewById(R.id.txt_code_not_receive);
			txtCodeNotReceive.setTypeface(typeface);

			TextView txtAgreeTc1 = (TextView) findViewById(R.id.txt_agree_tc1);
			txtAgreeTc1.setTypeface(typeface);

			TextView txtAgreeTc2 = (TextView) findViewById(R.id.txt_agree_tc2);
			txtAgreeTc2.setTypeface(typefaceBold);
			txtAgreeTc2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(dialogTCId);
				}
			});

			EditText editUserName = (EditText) findViewById(R.id.edit_user_name);
			editUserName.setTypeface(typeface);
			ViewGroup.LayoutParams layoutParams = editUserName.getLayoutParams();
			// Width and height come from Util, based on the screen size measured above and the
			// fixed numbers passed in. The same pattern repeats for each field and button below.
			layoutParams.width = Util.getElementWidth(screenWidth, 235);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);

			EditText editEmail = (EditText) findViewById(R.id.edit_email);
			editEmail.setTypeface(typeface);
			layoutParams = editEmail.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 235);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);

			EditText editVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
			editVerifyCode.setTypeface(typeface);
			layoutParams = editVerifyCode.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 230);
			layoutParams.height = Util.getElementHeight(screenHeight, 40);

			EditText editMobile = (EditText) findViewById(R.id.edit_mobile);
			editMobile.setTypeface(typeface);
			layoutParams = editMobile.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 230);
			layoutParams.height = Util.getElementHeight(screenHeight, 40);

			Button btnProceed = (Button) findViewById(R.id.btn_proceed);
			btnProceed.setTypeface(typeface);
			layoutParams = btnProceed.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 100);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);
			btnProceed.setOnClickListener(this);

			Button btnEditMobile = (Button) findViewById(R.id.btn_edit_mobile);
			btnEditMobile.setTypeface(typeface);
			layoutParams = btnEditMobile.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 60);
			layoutParams.height = Util.getElementHeight(screenHeight, 25);
			btnEditMobile.setOnClickListener(this);

			Button btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
			btnVerifyCode.setTypeface(typeface);
			layoutParams = btnVerifyCode.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 100);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);
			btnVerifyCode.setOnClickListener(this);

			Button btnAddMobile = (Button) findViewById(R.id.btn_add_mobile);
			btnAddMobile.setTypeface(typeface);
			layoutParams = btnAddMobile.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 100);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);
			btnAddMobile.setOnClickListener(this);

			btnResendCode = (Button) findViewById(R.id.btn_resend_code);
			btnResendCode.setTypeface(typeface);
			layoutParams = btnResendCode.getLayoutParams();
			layoutParams.width = Util.getElementWidth(screenWidth, 200);
			layoutParams.height = Util.getElementHeight(screenHeight, 35);
			btnResendCode.setOnClickListener(this);

			rlEnterMobile = (RelativeLayout) findViewById(R.id.rl_enter_mobile);
			rlVerifyCode = (RelativeLayout) findViewById(R.id.rl_verify_code);
			rlResendCode = (RelativeLayout) findViewById(R.id.rl_resend_code);
			rlUserInfo = (RelativeLayout) findViewById(R.id.rl_user_info);

			// An empty or "in" SIM country code means the number must be verified by SMS. Any
			// other country skips verification when the number is added.
			if (Util.isEmptyString(sharedPref.getString("countryCodeSim", ""))
					|| "in".equalsIgnoreCase(sharedPref.getString("countryCodeSim", ""))) {
				if (!Util.isEmptyString(sharedPref.getString("user_mobile", ""))) {
					Log.i(TAG, "Country: India");
					// Resumes where the user stopped: a verified number goes straight to the
					// details panel, and a stored code reopens the verify panel.
					if (sharedPref.getBoolean("isMobileVerified", false)) {
						showUserDetails();
					} else {
						if (!Util.isEmptyString(sharedPref.getString("mobile_verify_code", ""))) {
							rlVerifyCode.setVisibility(View.VISIBLE);
							rlEnterMobile.setVisibility(View.GONE);

							TextView txtMobileToVerifyText = (TextView) findViewById(R.id.txt_mobile_to_verify);
							txtMobileToVerifyText.setText(sharedPref.getString("user_mobile", ""));

							// onClick allows a resend only when the button reads "Resend", so a
							// resumed screen can resend at once, without a countdown.
							btnResendCode.setText("Resend");
						}
					}
				} else {
					Log.i(TAG, "Country: India");
					editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			} else {
				Log.i(TAG, "Country: Other than India");
				// Plain text input here, since other countries have no 10-digit check.
				editMobile.setInputType(InputType.TYPE_CLASS_TEXT);
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Shows the verified number, then pre-fills email and name from the device accounts before
	 * switching to the details panel.
	 */
	private void showUserDetails() {
		TextView txtVerifiedMobile = (TextView) findViewById(R.id.txt_verified_mobile);
		txtVerifiedMobile.setText("Your Verified no is " + sharedPref.getString("user_mobile", ""));

		String primaryEmail = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try {
    		AccountManager manager = AccountManager.get(Register.this);
            // A failure here, for example from missing account permission, is logged and leaves
            // primaryEmail empty, so nothing is pre-filled.
            Account[] accounts = manager.getAccountsByType("com.google");

    		if(accounts != null) {
	    		if(accounts.length > 0) {
	    			for (Account account : accounts) {
	    				// Takes the first Google account name that looks like an email address.
	    				if(emailPattern.matcher(account.name).matches()) {
	    					primaryEmail = account.name;
	    					break;
	    				}
	    			}
	    		}
    		}
        } catch (Exception e) {
        	Log.e(TAG, e);
        }

		Log.i(TAG, "Device email: " + primaryEmail);
		if(!Util.isEmptyString(primaryEmail)) {
			EditText editTextLocal = (EditText) findViewById(R.id.edit_email);
			editTextLocal.setText(primaryEmail);
			editTextLocal.setSelection(editTextLocal.getText().length());

			try {
				editTextLocal = (EditText) findViewById(R.id.edit_user_name);
				editTextLocal.setText(primaryEmail.substring(0, primaryEmail.lastIndexOf("@")));
				editTextLocal.setSelection(editTextLocal.getText().length());
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		// Hides every phone-related panel so only the details form stays visible.
		rlEnterMobile.setVisibility(View.GONE);
		rlVerifyCode.setVisibility(View.GONE);
		rlResendCode.setVisibility(View.GONE);

		rlUserInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts down on the resend button until resending is allowed again
	 */
	private void startTimer() {
	    // Each call creates a new Timer that fires every 1000 ms. The UI work is posted back
	    // through runOnUiThread because TimerTask runs on the timer's own thread.
	    final Timer timer = new Timer();
	    timer.scheduleAtFixedRate(new TimerTask() {
	        @Override
	        public void run() {
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	// Zero-pads one-digit counts. Starting from second = 60, the button shows
	                	// "60", "59" and so on down to "01". Then second reaches 0, so the text
	                	// becomes "Resend" in the same tick and "00" is never shown.
	                	if (second < 10) {
	                		strSecs = "0" + second;
		                } else {
		                	strSecs = "" + second;
		                }

	                	btnResendCode.setText("Resend in " + strSecs + " secs");
	                    second--;

		                // Turns the button back on and stops this Timer once the count runs out.
		                if (second <= 0) {
		                	btnResendCode.setText("Resend");
		                	btnResendCode.setEnabled(true);
		                	timer.cancel();
		                }
	                }
	            });
	        }
	    }, 0, 1000);
	}

	/**
	 * Path of the chosen image file. RegisterAsync sends it with the register request, and it
	 * stays empty if no image was picked.
	 */
	private String imgPath = "";
	/**
	 * Set only for gallery picks. On proceed it is saved as "imageUri".
	 */
	private Uri selectedImageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled or failed pick leaves the current image and paths as they were.
	    if (resultCode == RESULT_OK) {

	        if(requestCode == CAMERA_REQUEST) {
	        	try {
	        		// With no output file requested, the camera result carries the photo as a
	        		// Bitmap in the "data" extra.
	        		bitmapUserImg = (Bitmap) data.getExtras().get("data");
	        		if(bitmapUserImg != null) {
		        		imgUser.setImageBitmap(bitmapUserImg);

		        		// The bitmap is saved through Util to get a URI, and that URI is turned
		        		// into a file path so the upload and the local copy can use a file.
		        		Uri imgUri = Util.getImageUri(Register.this, bitmapUserImg);
		        		if(imgUri != null) {
		        			imgPath = Util.getRealPathFromURI(Register.this, imgUri);

		        			// Copies the picked file to the local profile location from
		        			// Util.getOutputMediaPath(3).
		        			String imgPathLocal = Util.getOutputMediaPath(3);
		        			Util.copyDirectory(new File(imgPath), new File(imgPathLocal));

		        			try {
		        				// Drops the cached copy of the old profile image, keyed by the
		        				// stored user_image name, so the new picture is not hidden by the
		        				// cache.
		        				AppContext.getInstance().getRequestQueue().getCache().remove(
		        						"http://media.example/img/profile/"
		        						+ sharedPref.getString("user_image", ""));
		        			} catch (Exception e) {
		        				Log.e(TAG, e);
		        			}
		        		}
	        		}
	        	} catch (Exception e) {
		        	Log.e(TAG, e);
	        	}

        	} else if((requestCode == SELECT_PICTURE_GALLERY_NORMAL) ||
	        		(requestCode == SELECT_PICTURE_GALLERY_KITKAT)) {
        		try {
		        	Log.i(TAG, "onActivityResult for Gallery");
		            selectedImageUri = data.getData();

		            if(selectedImageUri != null) {
		            	imgPath = Util.getRealPathFromURI(getApplicationContext(), selectedImageUri);
		                Log.e(TAG, "Sel img path: " + imgPath);

		                try {
			            	// Decodes the gallery file itself. A null result means decoding
			            	// failed, and the user is asked to try again.
			            	bitmapUserImg = Util.getBitmapFromFilePath(imgPath);
			            	if(bitmapUserImg != null) {
				            	imgUser.setImageBitmap(bitmapUserImg);

				            	String imgPathLocal = Util.getOutputMediaPath(3);
			        			Util.copyDirectory(new File(imgPath), new File(imgPathLocal));

			        			try {
			        				AppContext.getInstance().getRequestQueue().getCache().remove(
			        						"http://media.example/img/profile/"
			        						+ sharedPref.getString("user_image", ""));
			        			} catch (Exception e) {
			        				Log.e(TAG, e);
			        			}
			            	} else {
			            		Log.e(TAG, "decode file failed");
			            		Util.showToast(Register.this, "Please try again");
			            	}
		            	} catch (Exception e) {
		            		Log.e(TAG, e);
			            	Util.showToast(Register.this, "Please try again");
		            	} catch (Error e) {
		            		Log.e(TAG, e);
			            	Util.showToast(getApplicationContext(), "Please try again");
		            	}
		            } else {
		            	Log.e(TAG, "Sel img uri is null");
		            }
        		} catch (Exception e) {
        			Log.e(TAG, e);
        		}
	        }
	    }
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.rl_img_user:
				Log.i(TAG, "Change image is clicked");
				imageDialog();
				break;
			case R.id.btn_add_mobile:
				String mobile = "";

				EditText editText = (EditText) findViewById(R.id.edit_mobile);
				mobile = editText.getText().toString();
				if(!Util.isEmptyString(mobile)) {
					Log.e(TAG, "Country_code_sim: " + sharedPref.getString("countryCodeSim", ""));
					// Same country rule as onCreate. SMS verification runs only for an empty or
					// "in" SIM country.
					if (Util.isEmptyString(sharedPref.getString("countryCodeSim", ""))
						|| "in".equalsIgnoreCase(sharedPref.getString("countryCodeSim", ""))) {
						// The length is checked, not the digits. For example, "12345" fails, and
						// any 10 characters go to the server.
						if(mobile.length() == 10) {
							Log.i("TAG", "Entered mobile number: " + mobile);
							if(InternetConnectivity.isInternetConnected(Register.this)) {
								new RegisterAsync().execute("addMobile", mobile);
							} else {
								Util.showToastNoInternet(Register.this);
							}
						} else {
							Log.w(TAG, "Please enter a valid 10 digits mobile number");
							Util.showToast(Register.this, "Please enter a valid 10 digits mobile number");
						}
					} else {
						// For other countries the number is stored without verification, and the
						// screen moves straight to the details panel.
						SharedPreferences.Editor editorLocal = sharedPref.edit();

						editorLocal.putString("user_mobile", mobile);
						editorLocal.commit();

						showUserDetails();
					}

				} else {
					Log.w(TAG, "Please enter a valid mobile number");
					Util.showToast(Register.this, "Please enter a valid mobile number");
				}
				break;
			case R.id.btn_edit_mobile:
				editText = (EditText) findViewById(R.id.edit_mobile);
				String strMobile = sharedPref.getString("user_mobile", "");
				if(!Util.isEmptyString(strMobile)) {
					editText.setText(strMobile);
				}

				editText = (EditText) findViewById(R.id.edit_verify_code);
				editText.setText("");

				// Stops a pending resendRunnable from showing the resend row while the user edits
				// the number.
				showResend = false;

				// Edit mobile number OK
				rlVerifyCode.setVisibility(View.GONE);
				rlResendCode.setVisibility(View.GONE);
				rlEnterMobile.setVisibility(View.VISIBLE);

				break;
			case R.id.btn_verify_code:
				editText = (EditText) findViewById(R.id.edit_verify_code);
				String strVerifyCode = editText.getText().toString();
				if(!Util.isEmptyString(strVerifyCode)) {
					// Compared, ignoring case, with the code RegisterAsync stored when the server
					// returned it.
					if(strVerifyCode.equalsIgnoreCase(sharedPref.getString("mobile_verify_code", ""))) {
						SharedPreferences.Editor editorLocal = sharedPref.edit();
						editorLocal.putBoolean("isMobileVerified", true);
						editorLocal.commit();

						showResend = false;
						try {
							// Cancels the delayed resend reveal, since the number is now verified.
							if(resendHandler != null && resendRunnable != null) {
								resendHandler.removeCallbacks(resendRunnable);
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}

						showUserDetails();
					} else {
						Log.i(TAG, "Verification Code mismatch");
						Util.showToast(Register.this, "Verification code mismatch");
					}
				} else {
					Log.i(TAG, "No verification code entered by user");
					Util.showToast(Register.this, "Enter the verification code");
				}
				break;
			case R.id.btn_resend_code:
				// Resending is allowed only after the countdown, or a resumed session, has set the
				// text back to "Resend".
				if("Resend".equals(btnResendCode.getText().toString())) {
					if(InternetConnectivity.isInternetConnected(Register.this)) {
						rlResendCode.setVisibility(View.GONE);
						// If the countdown finished, second is 0 here and becomes 60. When the
						// resend row appears again, resendRunnable sets second to RESEND_DELAY
						// anyway.
						second = second + RESEND_DELAY;
						new RegisterAsync().execute("addMobile", sharedPref.getString("user_mobile", ""));
					} else {
						Util.showToastNoInternet(Register.this);
					}
				}
				break;
			case R.id.btn_proceed:
				String strUserName = "";
				String strEmail = "";

				editText = (EditText) findViewById(R.id.edit_user_name);
				strUserName = editText.getText().toString().trim();
				// Trims the name, then passes it through Util.getRestrictedStringOnly with a limit
				// of 20. An empty result is rejected below.
				strUserName = Util.getRestrictedStringOnly(strUserName, 20);
				if(!Util.isEmptyString(strUserName)) {
					editText = (EditText) findViewById(R.id.edit_email);
					strEmail = editText.getText().toString().trim();

					Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(strEmail);
					if(!Util.isEmptyString(strEmail) && emailMatcher.matches()) {
						SharedPreferences.Editor editor = sharedPref.edit();

						editor.putString("user_name", strUserName);
						editor.putString("user_email", strEmail);
						if(selectedImageUri != null) {
							editor.putString("imageUri", selectedImageUri.toString());
						}
						// The prefs must be committed before execute, because doInBackground reads
						// user_name and user_email back from sharedPref rather than taking them as
						// arguments.
						editor.commit();

						if(InternetConnectivity.isInternetConnected(Register.this)) {
							new RegisterAsync().execute("register");
						} else {
							Util.showToastNoInternet(Register.this);
						}
					} else {
						Log.i(TAG, "Empty or Invalid Email");
						Util.showToast(Register.this, "Please enter a valid email");
					}
				} else {
					Log.i(TAG, "Empty User Name");
					Util.showToast(Register.this, "Please enter a valid name");
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
    	switch (id) {
	    	case dialogTCId:
				try {
					dialogTC = new Dialog(Register.this);
					dialogTC.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogTC.setContentView(R.layout.dialog_tc);

					TextView txtHeaderTc = (TextView) dialogTC.findViewById(R.id.txt_header_tc);
					txtHeaderTc.setTypeface(typeface);

					TextView txtCloseTc = (TextView) dialogTC.findViewById(R.id.txt_close_tc);
					txtCloseTc.setTypeface(typefaceBold);
					txtCloseTc.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(dialogTC != null) {
								if(dialogTC.isShowing()) {
									dialogTC.dismiss();
								}
							}
						}
					});

					TextView txtTerms1 = (TextView) dialogTC.findViewById(R.id.txt_terms1);
					txtTerms1.setTypeface(typeface);

					TextView txtTerms2 = (TextView) dialogTC.findViewById(R.id.txt_terms2);
					txtTerms2.setTypeface(typeface);

					TextView txtTerms3 = (TextView) dialogTC.findViewById(R.id.txt_terms3);
					txtTerms3.setTypeface(typeface);

					TextView txtTerms4 = (TextView) dialogTC.findViewById(R.id.txt_terms4);
					txtTerms4.setTypeface(typeface);

					LinearLayout llTerms = (LinearLayout) dialogTC.findViewById(R.id.ll_terms_email);
					// The contact line and the terms URL line each appear only when their
					// preference is non-empty.
					if(!Util.isEmptyString(sharedPref.getString("contactEmail", ""))) {
						llTerms.setVisibility(View.VISIBLE);
						TextView txtTermsEmail = (TextView) dialogTC.findViewById(R.id.txt_terms_email);
						txtTermsEmail.setText(getResources().getString(R.string.txt_terms_email)
							+ " " + sharedPref.getString("contactEmail", ""));
						txtTermsEmail.setTypeface(typeface);
					} else {
						llTerms.setVisibility(View.GONE);
					}

					llTerms = (LinearLayout) dialogTC.findViewById(R.id.ll_terms_url);
					if(!Util.isEmptyString(sharedPref.getString("termsUrl", ""))) {
						llTerms.setVisibility(View.VISIBLE);
						TextView txtTermsUrl = (TextView) dialogTC.findViewById(R.id.txt_terms_url);
						txtTermsUrl.setText(getResources().getString(R.string.txt_terms_url)
							+ " " + sharedPref.getString("termsUrl", ""));
						txtTermsUrl.setTypeface(typeface);
					} else {
						llTerms.setVisibility(View.GONE);
					}

					dialog = dialogTC;
				} catch (Exception e) {
		        	Log.e(TAG, e);
		        }
				break;
			default:
				break;
    	}
    	return dialog;
    }

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Locks the screen to portrait whenever a configuration change reaches this activity.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
     * Lets the user pick the profile image from camera or gallery, or remove it.
     */
    public void imageDialog() {
		AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);
        // Item index 0 is the camera and 1 is the gallery. Index 2, "Remove photo", exists only
        // while a bitmap is loaded.
        String[] addPhoto = {"Camera", "Gallery"};
        if( bitmapUserImg != null)
        {
        	addPhoto = new String[]{"Camera", "Gallery", "Remove photo"};
        }

        dialog.setTitle("Select Option");
		dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				if(index == 0) {
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_REQUEST);

					dialog.dismiss();
				} else if(index == 1) {
					// Before kitkat
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						Intent intent = new Intent();
						intent.setType("image/jpeg");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent,
								getResources().getString(R.string.select_picture)),
								SELECT_PICTURE_GALLERY_NORMAL);

					} else { // Kitkat and later
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			            intent.setType("image/jpeg");
			            startActivityForResult(intent, SELECT_PICTURE_GALLERY_KITKAT);
					}

					dialog.dismiss();
				} else if(index == 2) {
					// Reset to the default image and remove the stored profile picture
					bitmapUserImg = null;
					imgUser.setImageResource(R.drawable.default_user);
					Util.removeProfileImageFromLocalDir();
					Util.removeProfilePictureFromCache(Register.this);

					dialog.dismiss();
		        }
			}
		});

		dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
    }

    /**
	 * AsyncTask class for performing background task in UI
	 */
	private class RegisterAsync extends AsyncTask<String, Void, String[]> {
		/**
		 * Set to "register" in doInBackground and reset to "" on failure. The finally block reads
		 * it so that a successful registration keeps the progress dialog up while the screen
		 * closes.
		 */
		String request = "";
		boolean isSuccess = false;
		/**
		 * Carries the registered user from doInBackground to onPostExecute for the redirect URL
		 * and profile push.
		 */
		User user = null;

		protected void onPostExecute(String[] result) {
			try {
				if(result != null) {
					if(result[0] != null) {
						if(result[0].equalsIgnoreCase("addMobile")) {
							// A non-empty code means the SMS was sent. The verify panel opens and
							// the resend row is scheduled.
							if(!Util.isEmptyString(result[1])) {
								rlVerifyCode.setVisibility(View.VISIBLE);
								rlEnterMobile.setVisibility(View.GONE);
								EditText editText = (EditText) findViewById(R.id.edit_verify_code);
								editText.requestFocus();

								TextView txtMobileToVerify = (TextView) findViewById(R.id.txt_mobile_to_verify);
								txtMobileToVerify.setText(sharedPref.getString("user_mobile", ""));

								// Re-arms the resend reveal. The runnable fires after
								// TIME_SHOW_RESEND ms, and if showResend is still true it disables
								// the button, shows the row and starts a 60-second countdown.
								showResend = true;
								resendRunnable = new Runnable() {
						            @Override
						            public void run() {
						                try {
						                	//Do something on UiThread
						                	runOnUiThread(new Runnable() {
						                		@Override
						                		public void run() {
						                			if(showResend) {
											            btnResendCode.setEnabled(false);
											            rlResendCode.setVisibility(View.VISIBLE);
											            second = RESEND_DELAY;
											            startTimer();
						                			}
						                		}
						                	});
						                } catch(Exception e) {
						                	Log.e(TAG, e);
						                } catch(Error e) {
						                	Log.e(TAG, e);
						                }
						            }
						        };

								resendHandler = new Handler();
								resendHandler.postDelayed(resendRunnable, TIME_SHOW_RESEND);
							} else {
								Log.i(TAG, "Invalid verification code");
							}
						} else if(result[0].equalsIgnoreCase("register")) {
							// result[1] is "Success" only when RegisterApi returned a user and its
							// fields were stored.
							if(result[1] != null && result[1].equalsIgnoreCase("Success")) {
								// Calling initialize to get register id needed by push notification
								initializeUserDetails();
								RegisterHome.finishActivity();

								// When this preference flag is set, the returned profile fields
								// are pushed through updateUserDetailWIZ.
								if(sharedPref.getBoolean("isEventTrackingNorvonia", false)){
									//Update user details to Wiz Rocket server
									updateUserDetailWIZ(user.getName(), user.getAge(),
											user.getGender(), user.getEmail(), user.getMobile());
								}

								// A non-empty redirect URL opens RegisterWebView. In every other
								// case the screen just finishes.
								if(user != null) {
									if(!Util.isEmptyString(user.getUrlRedirect())) {
										Intent intent = new Intent(Register.this, RegisterWebView.class);
										intent.putExtra("url", user.getUrlRedirect());
										Register.this.finish();
										startActivity(intent);
									} else {
										Register.this.finish();
									}
								} else {
									Register.this.finish();
								}
							} else {
								Log.w(TAG, "Error in register");
								Util.showToast(Register.this, "Oops! something went wrong. Please try again");
								// Resetting request lets the finally block dismiss the progress
								// dialog, so the user can retry.
								request = "";
							}
						} else if(result[0].equalsIgnoreCase("removeImage")) {
							imgUser.setImageResource(R.drawable.default_user);
						}
					}
				}
			} catch(Exception e) {
				Log.e(TAG, e);
			} finally {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						// After a successful register the dialog stays open until onDestroy
						// dismisses it.
						if(!request.equalsIgnoreCase("register")) { // not dismissed for a register request
							mProgressDialog.dismiss();
						}
					}
				}
			}

        }

        protected void onPreExecute() {
        	if (mProgressDialog != null) {
        		mProgressDialog.show();
        	}
        }

		@Override
		protected String[] doInBackground(String... arr) {
			// Both slots start null. If a call throws, or the arguments don't match any branch,
			// the null payload makes onPostExecute take its failure or no-op path.
			String[] result = new String[2];
			try {
				if (arr != null) {
					// The number of arguments picks the branch, so "addMobile" must always be
					// passed with its number as a second argument.
					if (arr.length == 1) {
						if (arr[0] != null) {
							if (arr[0].equalsIgnoreCase("register")) {
								result[0] = "register";
								request = "register";
								user = RegisterApi.registerUser(Register.this,
										sharedPref.getString("user_mobile", ""),
										sharedPref.getString("user_name", ""),
										sharedPref.getString("user_email", ""), imgPath);
								if (user != null) {
									SharedPreferences.Editor editor = sharedPref.edit();
									// Saves the whole returned profile, including tokens and push
									// settings, in one commit so that other screens see a complete
									// registration.
									editor.putInt("user_reg_via", 1);
									editor.putString("user_token", user.getToken());
									editor.putString("user_token_old", user.getTokenOld());
									editor.putString("user_image", user.getImage());
									editor.putString("user_name", user.getName());
									editor.putString("user_email", user.getEmail());
									editor.putInt("user_age", user.getAge());
									editor.putInt("user_gender", user.getGender());

									editor.putBoolean("pushSettingsUpdate", user.getPushSettings().isUpdate());
									editor.putBoolean("pushSettingsQuiz", user.getPushSettings().isQuiz());
									editor.putBoolean("pushSettingsAll", user.getPushSettings().isAll());
									editor.commit();

									result[1] = "Success";
								}
							} else if (arr[0].equalsIgnoreCase("removeImage")) {
								result[0] = "removeImage";
								RegisterApi.removeProfileImage(Util.getUserTokenOld(Register.this),
										sharedPref.getString("user_image", ""));
							}
						}

					} else if (arr.length == 2) {
						if (arr[0] != null) {
							if (arr[0].equalsIgnoreCase("addMobile")) {
								result[0] = "addMobile";
								// A non-empty code is stored together with the number. onCreate
								// and the verify click rely on both keys being present.
								result[1] = RegisterApi.getVerificationCode(arr[1]);
								if(!Util.isEmptyString(result[1])) {
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("user_mobile", arr[1]);
									editor.putString("mobile_verify_code", result[1]);
									editor.commit();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			return result;
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.logEvent("Register Page");
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Cancels a pending resend reveal so it does not run against a destroyed screen.
			if (resendHandler != null && resendRunnable != null) {
				resendHandler.removeCallbacks(resendRunnable);
			}
			if (mProgressDialog != null) {
				// A dialog still showing when its activity is destroyed would leak its window,
				// which is why it is dismissed here.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Registers with GCM (Google Cloud Messaging) and updates the app version
	 * on the server when it has changed.
	 */
	private void initializeUserDetails() {
		// Push registration and the version update are independent calls. Any Exception or Error
		// is logged without blocking the rest of the registration flow.
		try {
			Log.i(TAG, "About to register...");

			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

			// Sends the current app version only when it differs from the stored "appVersionUser"
			// value.
			if (!Util.getAppVersion(getApplicationContext()).equalsIgnoreCase(
					sharedPref.getString("appVersionUser", ""))) {
				new UserDetailsAsync().execute("SetAppVersion", Util.getAppVersion(getApplicationContext()));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Creating menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// Inflates the main menu into the action bar.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * OptionsMenu is prepared
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handling action bar button events
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		// Returns true for every item, and only the Up button does anything, closing the screen.
		return true;
	}

	/**
	 * Sends the registration id or the app version to UserDetailsApi in the background. The first
	 * argument names the call and the second is its value.
	 */
	private class UserDetailsAsync extends AsyncTask<String, Void, String[]> {
		protected void onPostExecute(String[] result) {
			try {
				if (result != null) {
					if (!Util.isEmptyString(result[0])) {
						// Neither kind of call acts on its result here. The task is run only for
						// its server call.
						if (result[0].equalsIgnoreCase("SetRegId")) {

						} else if(result[0].equalsIgnoreCase("SetAppVersion")) {

						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(String... arr) {
			// result[0] records which call ran. result[1] is never filled.
			String[] result = new String[2];
			try {
				if (arr != null) {
					if (arr[0] != null) {
						if (arr[0].equalsIgnoreCase("SetRegId")) {
							result[0] = "SetRegId";
							UserDetailsApi.setRegistrationID(Register.this, arr[1]);
						} else if(arr[0].equalsIgnoreCase("SetAppVersion")) {
							result[0] = "SetAppVersion";
							UserDetailsApi.setAppVersion(Register.this, arr[1]);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			return result;
		}
	}

    //Pushes the user's profile details to Wiz Rocket
    private void updateUserDetailWIZ(String name, int age, int gender, String email, String phone){
        try {

            Log.e("WIZ Rocket", "updateUserDetailWIZ Is called");

            // Only known values are added. Empty name, email or phone keys are left out, while Age
            // is always sent.
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

			if(!Util.isEmptyString(name)) profileUpdate.put("Name", name);
			if(!Util.isEmptyString(email)) profileUpdate.put("Email", email);
			if(!Util.isEmptyString(phone)) {
				// The phone number is converted to a number by Util.parseLong and sent only when
				// greater than 1. For example, "12345" is sent as 12345.
				long mob = Util.parseLong(phone);
				if(mob>1){
					profileUpdate.put("Phone", mob);
				}
			}
            profileUpdate.put("Age", age);

			// Gender code 2 becomes "M" and 1 becomes "F". Any other code leaves the Gender key
			// out.
			if(gender == 2){
				profileUpdate.put("Gender", "M");
			}else if (gender == 1){
				profileUpdate.put("Gender", "F");
			}

            // Pushes the assembled map as a single profile update. A failure is only logged.
            wr.profile.push(profileUpdate);

        } catch (Exception e) {
            Log.e("WIZ Rocket", e);
        }
    }
}
