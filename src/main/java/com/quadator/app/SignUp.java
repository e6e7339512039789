/*
 * Registration screen that, when launched with IsFBLogin set in its extras, prefills name and
 * email, hides the password field and downloads the given profile image, then registers through
 * SignUpAsync when the sign-up button passes validateData. The user can also pick a photo by
 * camera or gallery; onActivityResult decodes it into bitmapUserImg and stores its file path in
 * imgPath, which is later sent with the registration. On a successful response the returned user
 * fields go into the shared preferences, push registration starts, SaveCredentialsAsync and
 * UserDetailsAsync send FB credentials and the app version, and the screen finishes or opens a
 * redirect page. The inner AsyncTask classes share the activity's fields, reading and writing them
 * in their main-thread callbacks.
 */
package com.quadator.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.UserDetailsApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUp extends TrackedActionBarActivity implements OnClickListener  {
	private static final String TAG = "SignUp::";
	/**
	 * Created once in onCreate so that touches outside do not cancel it; SignUpAsync shows it
	 * before the request and dismisses it in its finally block.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Holds the session values written after a successful sign-up and supplies the register text,
	 * the terms contact email and the terms address.
	 */
	private SharedPreferences sharedPref;
	private Typeface typeface = null;
	private Typeface typefaceBold = null;
	private ProgressBar pbUserName;
	private TextView txtError = null;
	private EditText editUser = null;
	private EditText editPass = null;
	private EditText editEmail = null;
	private RoundedImageView imgUser = null;
	/**
	 * True only when the launching intent carries IsFBLogin; it hides the password field, selects
	 * the FB request on sign-up and picks the analytics event in onStart.
	 */
	private boolean fromFB = false;

	private double latitude = 0.0;
	private double longitude = 0.0;

	private boolean isGeocodeSupport = false;

	private final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"
					+ "[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	private String fbId;
	private String fbUserName;
	/**
	 * Path of the image currently chosen by camera or gallery or downloaded in FB mode; it is the
	 * last argument sent to the FB registration and stays null until one of those paths sets it.
	 */
	private String imgPath;
	private String fbImgPath;
	private LocationListener locationListener = null;

	private RelativeLayout rlParentSignup;
	private InputMethodManager inputMgr;
	private TextView txtMakeSure = null;
	private TextView txtFbMsg = null;
	private Button btnSignUp = null;

	/**
	 * Must remain a compile-time constant because onCreateDialog uses it as a switch case label.
	 */
	private final int dialogTCId = 2;
	private Dialog dialogTC;

	/**
	 * Whether this is non-null decides if imageDialog offers "Remove photo"; onDestroy recycles
	 * it.
	 */
	private Bitmap bitmapUserImg = null;
	private String userImageName = "";

	/**
	 * These request codes route results in onActivityResult; both gallery codes lead into the same
	 * branch, so they differ only to mark which intent was used.
	 */
	private static final int SELECT_PICTURE_GALLERY_KITKAT = 1;
	private static final int SELECT_PICTURE_GALLERY_NORMAL = 2;

	private DialogFragment newFragment;
	private static final int CAMERA_REQUEST = 1888;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// All setup sits in one try, so an exception stops the remaining view wiring and is only
		// logged.
		try {
			sharedPref = getApplicationContext().getSharedPreferences(
					"QuadatorSharedPref", Context.MODE_PRIVATE);

			typeface = CustomFont.get(getApplicationContext());
			typefaceBold = CustomFont.getBold(this);

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading...");

			String fullName = "";
			String email = "";

			// With no extras, or IsFBLogin false, the FB fields stay unset and the screen behaves
			// as a plain email sign-up.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				fromFB = bundle.getBoolean("IsFBLogin", false);
				if (fromFB) {
					fbId = bundle.getString("FBId");
					fbUserName = bundle.getString("Username");
					fullName = bundle.getString("FBName");
					email = bundle.getString("Email");
					fbImgPath = bundle.getString("ImagePath");
					Log.e(TAG, "FB Image Path");
				}
			}

			ActionBar actionBar = getSupportActionBar();

			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar
					.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_register));

			userImageName = sharedPref.getString("user_image", "");

			txtMakeSure = (TextView) findViewById(R.id.txt_make_sure);
			txtMakeSure.setTypeface(typeface);

			// A non-empty server-supplied register message takes precedence over the bundled
			// string resource.
			if (!Util.isEmptyString(sharedPref.getString(
					"msgRegisterText", ""))) {
				txtMakeSure.setText(sharedPref.getString(
						"msgRegisterText", ""));
			} else {
				txtMakeSure.setText(getResources().getString(
						R.string.register_make_sure));
			}

			txtFbMsg = (TextView) findViewById(R.id.txt_fb_msg);
			txtFbMsg.setTypeface(typeface);

			pbUserName = (ProgressBar) findViewById(R.id.pb_username);
			inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

			rlParentSignup = (RelativeLayout) findViewById(R.id.rl_parent_signup);
			rlParentSignup.setOnClickListener(this);

			imgUser = (RoundedImageView) findViewById(R.id.img_user);
			String strChangeImg = getResources().getString(R.string.txt_change_img);
			SpannableString content = new SpannableString(strChangeImg);
			// The underline covers the whole string, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, strChangeImg.length(), 0);
			TextView txtChangeUserImg = (TextView) findViewById(R.id.txt_change_user_img);
			txtChangeUserImg.setTypeface(typeface);
			txtChangeUserImg.setText(content);

			RelativeLayout rlUserImage = (RelativeLayout) findViewById(R.id.rl_img_user);
			rlUserImage.setOnClickListener(this);

			txtError = (TextView) findViewById(R.id.txt_error_msg);
			txtError.setTypeface(typeface);

			TextView txtAgreeTc1 = (TextView) findViewById(R.id.txt_agree_tc1);
			txtAgreeTc1.setTypeface(typeface);

			TextView txtAgreeTc2 = (TextView) findViewById(R.id.txt_agree_tc2);
			txtAgreeTc2.setTypeface(typefaceBold);
			// showDialog calls onCreateDialog with dialogTCId on first use; the Activity then
			// keeps and reshows the same dialog.
			txtAgreeTc2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(dialogTCId);
				}
			});

			editUser = (EditText) findViewById(R.id.edit_username);
			editUser.setTypeface(typeface);

			editEmail = (EditText) findViewById(R.id.edit_email);
			editEmail.setTypeface(typeface);

			editPass = (EditText) findViewById(R.id.edit_password);

			btnSignUp = (Button) findViewById(R.id.btn_signup);
			btnSignUp.setTypeface(typeface);
			btnSignUp.setOnClickListener(this);

			// In FB mode no password is asked for; DownloadImage receives its tag, the source path
			// and the local destination path in that order.
			if (fromFB) {
				editPass.setVisibility(View.GONE);
				editUser.setText(fullName);
				editEmail.setText(email);
				new DownloadImage().execute(new String[] { "DownloadImage",
						fbImgPath, Util.getOutputMediaPath(3) });
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private String validateData(String txtUser, String txtEmail, String txtPass) {
		String errMsg = "";
		if (Util.isEmptyString(txtUser)) {
			errMsg = "Name can not be empty";
		} else if (Util.isEmptyString(txtEmail)) {
			errMsg = "Email can not be empty";
		} else {
			Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(txtEmail);
			if (!emailMatcher.matches()) {
				errMsg = "Please enter a valid email";
			}
		}
		return errMsg;
	}

	@Override
	public void onClick(View v) {
		try {
			// All three cases are views registered with this listener in onCreate.
			switch (v.getId()) {
			case R.id.rl_img_user:
				imageDialog();
				break;

			case R.id.rl_parent_signup:
				inputMgr.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
				break;

			case R.id.btn_signup:
				// The trimmed name is passed through Util.getRestrictedStringOnly with 20 before
				// validation, so both the check and the request use that result.
				String user = Util.getRestrictedStringOnly(editUser.getText()
						.toString().trim(), 20);
				String email = editEmail.getText().toString().trim();
				String pass;
				// The password field is hidden in FB mode, so an empty password is used there.
				if (fromFB)
					pass = "";
				else
					pass = editPass.getText().toString().trim();
				String errMsg = validateData(user, email, pass);
				if (Util.isEmptyString(errMsg)) {
					txtError.setVisibility(View.GONE);
					// The argument order must match the indexes read in
					// SignUpAsync.doInBackground: tag, name, FB username, email, FB id, image
					// path.
					if (fromFB) {
						new SignUpAsync().execute(new String[] { "LoginViaFB",
								user, fbUserName, email, fbId, imgPath });
						FlurryAgent.logEvent("SignUp FB Button Click");
					}
				} else {
					txtError.setVisibility(View.VISIBLE);
					txtError.setText(errMsg);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void imageDialog() {

		String[] addPhoto;
		// The array index becomes the id in the click handler, so the order Camera, Gallery,
		// Remove must match the id checks below.
		if (bitmapUserImg != null) {
			addPhoto = new String[] { "Camera", "Gallery", "Remove photo" };
		} else {
			addPhoto = new String[] { "Camera", "Gallery" };
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Select Option");

		dialog.setItems(addPhoto,  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				if (id == 0) {

					Intent cameraIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// Without an output location the camera returns only a small bitmap in the
					// "data" extra, which is what onActivityResult reads.
					startActivityForResult(cameraIntent,  CAMERA_REQUEST);

					dialog.dismiss();

				} else if (id == 1) {

					// Below KitKat a chooser over ACTION_GET_CONTENT is shown; from KitKat on
					// ACTION_PICK opens the external images store directly.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						Intent intent = new Intent();
						intent.setType("image/jpeg");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent,
								getResources()
										.getString(R.string.select_picture)),
								SELECT_PICTURE_GALLERY_NORMAL);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/jpeg");
						startActivityForResult(intent,
								SELECT_PICTURE_GALLERY_KITKAT);
					}

					dialog.dismiss();
				} else if (id == 2) {
					// Removing resets the preview to the default image and deletes both the local
					// copy and the cached profile picture.
					bitmapUserImg = null;
					imgUser.setImageResource(R.drawable.default_user);
					Util.removeProfileImageFromLocalDir();
					Util.removeProfilePictureFromCache(SignUp.this);
					dialog.dismiss();
				}
			}
		});

		dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, so the current image and imgPath stay as they
		// were.
		if (resultCode == RESULT_OK) {

			if (requestCode == CAMERA_REQUEST) {
				try {
					bitmapUserImg = (Bitmap) data.getExtras().get("data");

					if (bitmapUserImg != null) {
						imgUser.setImageBitmap(bitmapUserImg);

						// The thumbnail is saved through Util.getImageUri to get a content URI,
						// which is resolved to a file path for imgPath and copied to the local
						// media path.
						Uri imgUri = Util.getImageUri(this, bitmapUserImg);
						if (imgUri != null) {
							imgPath = Util.getRealPathFromURI(this, imgUri);
							String imgPathLocal = Util.getOutputMediaPath(3);
							Util.copyDirectory(new File(imgPath), new File(imgPathLocal));
							try {
								// The cached entry for the stored user_image is removed so that
								// the new picture is not replaced by the old cached one.
								AppContext.getInstance().getRequestQueue().getCache().remove("http://profile-images.example/img/profile/" + sharedPref.getString("user_image", ""));
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			} else if (requestCode == SELECT_PICTURE_GALLERY_KITKAT
					|| requestCode == SELECT_PICTURE_GALLERY_NORMAL) {

				try {
					Log.i(TAG, "onActivityResult for Gallery");
					// The picked URI is resolved to a file path and decoded from there; a null
					// decode leaves the preview unchanged and asks the user to retry.
					Uri imgUri = data.getData();
					if (imgUri != null) {
						imgPath = Util.getRealPathFromURI(getApplicationContext(), imgUri);
						Log.e(TAG, "Sel img path: " + imgPath);

						try {
							bitmapUserImg = Util.getBitmapFromFilePath(imgPath);

							if (bitmapUserImg != null) {
								imgUser.setImageBitmap(bitmapUserImg);
								String imgPathLocal = Util.getOutputMediaPath(3);
								Util.copyDirectory(new File(imgPath), new File(imgPathLocal));
								try {
									AppContext.getInstance().getRequestQueue()
											.getCache()
											.remove("http://profile-images.example/img/profile/"
													+ sharedPref.getString(
															"user_image",
															""));
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							} else {
								Log.e(TAG, "decode file failed");
								Util.showToast(this, "Please try again");
							}
						} catch (Exception e) {
							Log.e(TAG, e);
							Util.showToast(this, "Please try again");
						} catch (Error e) {
							Log.e(TAG, e);
							Util.showToast(getApplicationContext(),
									"Please try again");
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change delivered to this activity requests portrait orientation
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any other id, and also when building the terms dialog throws.
		Dialog dialog = null;
		switch (id) {
		case dialogTCId:
			try {
				dialogTC = new Dialog(SignUp.this);
				dialogTC.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogTC.setContentView(R.layout.dialog_tc);

				TextView txtHeaderTc = (TextView) dialogTC
						.findViewById(R.id.txt_header_tc);
				txtHeaderTc.setTypeface(typeface);
				TextView txtCloseTc = (TextView) dialogTC
						.findViewById(R.id.txt_close_tc);
				txtCloseTc.setTypeface(typefaceBold);

				txtCloseTc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogTC != null && dialogTC.isShowing()) {
							dialogTC.dismiss();
						}
					}
				});

				TextView txtTerms1 = (TextView) dialogTC
						.findViewById(R.id.txt_terms1);
				txtTerms1.setTypeface(typeface);

				TextView txtTerms2 = (TextView) dialogTC
						.findViewById(R.id.txt_terms2);
				txtTerms2.setTypeface(typeface);

				TextView txtTerms3 = (TextView) dialogTC
						.findViewById(R.id.txt_terms3);
				txtTerms3.setTypeface(typeface);

				TextView txtTerms4 = (TextView) dialogTC
						.findViewById(R.id.txt_terms4);
				txtTerms4.setTypeface(typeface);

				LinearLayout lLayout = (LinearLayout) dialogTC
						.findViewById(R.id.ll_terms_email);
				// The contact email row is shown only when the preference is non-empty, with the
				// label and the address joined by a space.
				if (!Util.isEmptyString(sharedPref.getString(
						"contactEmail", ""))) {
					lLayout.setVisibility(View.VISIBLE);
					TextView txtTermsEmail = (TextView) dialogTC
							.findViewById(R.id.txt_terms_email);
					txtTermsEmail.setText(getResources().getString(
							R.string.txt_terms_email)
							+ " "
							+ sharedPref.getString(
									"contactEmail", ""));
					txtTermsEmail.setTypeface(typeface);
				} else {
					lLayout.setVisibility(View.GONE);
				}

				// The same variable is reused for the terms address row, which follows the same
				// show-or-hide rule.
				lLayout = (LinearLayout) dialogTC
						.findViewById(R.id.ll_terms_url);
				if (!Util.isEmptyString(sharedPref.getString(
						"termsUrl", ""))) {
					lLayout.setVisibility(View.VISIBLE);
					TextView txtTermsUrl = (TextView) dialogTC
							.findViewById(R.id.txt_terms_url);
					txtTermsUrl.setText(getResources().getString(
							R.string.txt_terms_url)
							+ " "
							+ sharedPref.getString(
									"termsUrl", ""));
					txtTermsUrl.setTypeface(typeface);
				} else {
					lLayout.setVisibility(View.GONE);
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
	protected void onStart() {
		super.onStart();
		// Logs a separate page event for each mode every time the activity starts.
		if (fromFB) {
			FlurryAgent.logEvent("SignUp via FB Page");
		} else {
			FlurryAgent.logEvent("SignUp via Email Page");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Catching Error as well keeps a failure in recycle from escaping onDestroy.
		if (bitmapUserImg != null) {
			try {
				bitmapUserImg.recycle();
			} catch (Exception e) {
				Log.e(TAG, e);
			} catch (Error e) {
				Log.e(TAG, e);
			}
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// The home arrow closes this screen; true is returned for every item, so no item is
			// passed on.
			finish();
			break;

		default:
			break;
		}

		return true;
	}

	private class SignUpAsync extends AsyncTask<String, Void, String[]> {
		boolean isSuccess = false;
		/**
		 * Set on the background thread and read in onPostExecute; AsyncTask makes the background
		 * writes visible to the main-thread callback.
		 */
		User user = null;

		@Override
		protected void onPreExecute() {
			txtError.setVisibility(View.GONE);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected String[] doInBackground(String... fields) {
			// result[0] echoes the recognised tag; when it stays null, onPostExecute skips all
			// handling and only dismisses the progress dialog.
			String[] result = new String[2];
			if (fields != null) {
				try {
					if (fields[0] != null
							&& fields[0].equalsIgnoreCase("LoginViaFB")) {
						result[0] = "LoginViaFB";
						// An exception leaves user null, which onPostExecute reports with the
						// generic error toast.
						user = RegisterApi.connectViaFB(SignUp.this, fields[1], fields[2], fields[3], fields[4], fields[5]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result[]) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("LoginViaFB")) {
						if (user != null) {
							if (user.isSuccess()) {
								// Flurry Event
								FlurryAgent.logEvent("SignUp Email Done");
								RegisterHome.finishActivity();
								// Updating user details to Norvonia also
								if (sharedPref.getBoolean("isEventTrackingNorvonia", false)) {
									updateUserDetailWIZ(user.getName(), user.getAge(), user.getGender(), user.getEmail(), user.getMobile());
								}
								// These keys form the logged-in session read by other screens;
								// commit writes them synchronously before the next steps run.
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putInt("user_reg_via", 2);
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
								Log.e(TAG, "Successful Sign Up");

								// Registration of app for the Notification
								// Service
								Log.e(TAG, "About to register...");
								// Starts device registration for push notifications with the given
								// sender id.
								GCMRegistrar.register(
										getApplicationContext(),
										"YOUR_GCM_SENDER_ID");

								// Save Facebook credentials
								if(fromFB) {
									// Arguments: tag, new user token, stored FB user id, stored FB
									// access token, and "0", which Util.getBoolFromStr converts to
									// the boolean flag.
									new SaveCredentialsAsync().execute(new String[] { "setFacebook",
											Util.getUserTokenNew(SignUp.this),
											sharedPref.getString("facebookUserId", ""),
											sharedPref.getString("facebookAccessToken", ""),
											"0" });
								}

								// Set app version
								new UserDetailsAsync().execute(new String[] {
										"SetAppVersion",
										Util.getAppVersion(getApplicationContext()) });

								RegisterHome.finishActivity();
								// A non-empty redirect opens RegisterWebView with that address;
								// this screen is finished in both branches.
								if(user != null && !Util.isEmptyString(user.getUrlRedirect())) {
									Intent intent = new Intent(SignUp.this, RegisterWebView.class);
									intent.putExtra("url", user.getUrlRedirect());
									finish();
									startActivity(intent);
								} else {
									finish();
								}
							} else {
								// Show the response message if present,
								// otherwise a generic error
								if (Util.isEmptyString(user.getResMsg())) {
									Log.e(TAG, "Problem in Sign Up");
									Util.showToast(SignUp.this,
											"Oops! something went wrong. Please try again");
								} else {
									txtError.setVisibility(View.VISIBLE);
									txtError.setText(user.getResMsg());
								}
							}
						} else {
							Log.e(TAG, "Error in Sign Up");
							Util.showToast(SignUp.this,
									"Oops! something went wrong. Please try again");
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// Runs on every path, including exceptions, so the progress dialog never stays on
				// screen.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	private class SaveCredentialsAsync extends AsyncTask<String, Void, String[]> {
		boolean isSaved = false;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Reads params[1] to params[4] only when params[0] is "setFacebook"; isSaved holds the
		 * outcome of the call.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase("setFacebook")) {
						result[0] = "setFacebook";
						isSaved = UserHomeApi.setFacebookCredentials(params[1], params[2], params[3], Util.getBoolFromStr(params[4]));
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("setFacebook")) {}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	private class UserDetailsAsync extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {}

		/**
		 * Sends fields[1] as the app version only when fields[0] is "SetAppVersion"; exceptions
		 * are logged and the task ends quietly.
		 */
		@Override
		protected String[] doInBackground(String... fields) {
			String[] result = new String[2];
			if (fields != null) {
				try {
					if (fields[0] != null
							&& fields[0].equalsIgnoreCase("SetAppVersion")) {
						result[0] = "SetAppVersion";
						UserDetailsApi.setAppVersion(getApplicationContext(), fields[1]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result[]) {
			try {
				if (result != null && !Util.isEmptyString(result[0])) {
					if (result[0].equalsIgnoreCase("SetAppVersion")) {}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	// This is an async task to download file from the link given
	private class DownloadImage extends AsyncTask<String, Void, String[]> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			txtError.setVisibility(View.GONE);
		}

		@Override
		protected String[] doInBackground(String... fields) {
			// result[1] carries the destination path to onPostExecute, which adopts it as imgPath
			// only when the download succeeded.
			String[] result = new String[2];
			if (fields != null) {
				try {
					if (fields[0] != null
							&& fields[0].equalsIgnoreCase("DownloadImage")) {
						result[0] = "DownloadImage";
						result[1] = fields[2];
						isSuccess = RegisterApi.downloadImage(fields[1],
								fields[2]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result[]) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("DownloadImage")) {
						// On failure nothing changes, so imgPath stays null unless the user picks
						// a photo later.
						if (isSuccess) {
							imgPath = result[1];
							Log.e(TAG, "Sel img path: " + imgPath);
							try {
								// Decoding happens on the main thread here; a null bitmap keeps
								// the default image in the preview.
								bitmapUserImg = Util
										.getBitmapFromFilePath(imgPath);

								if (bitmapUserImg != null) {
									imgUser.setImageBitmap(bitmapUserImg);
								} else {
									Log.e(TAG, "decode file failed");
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch (Error e) {
								Log.e(TAG, e);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	// Update user details to Norvonia
	private void updateUserDetailWIZ(String userName, int age, int gender, String email, String mobile) {
		// Builds a map with only the values worth sending, then pushes it in one call.
		try {
			Log.e("WIZ Rocket", "updateUserDetailWIZ Is called");
			HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
			if (!Util.isEmptyString(userName)) {
				profileUpdate.put("Name", userName);
			}
			if (!Util.isEmptyString(email)) {
				profileUpdate.put("Email", email);
			}
			if (!Util.isEmptyString(mobile)) {
				// A phone number is added only when the parsed value is above 1, so "9876543210"
				// is sent as a long while "1" is left out.
				long mob = Util.parseLong(mobile);
				if (mob > 1) {
					profileUpdate.put("Phone", mob);
				}
			}
			// Age is always added, even when it is zero.
			profileUpdate.put("Age", age);
			// Gender 2 maps to "M" and 1 to "F"; any other value leaves Gender out of the map.
			if (gender == 2) {
				profileUpdate.put("Gender", "M");
			} else if (gender == 1) {
				profileUpdate.put("Gender", "F");
			}

			wr.profile.push(profileUpdate);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
