/*
 * Shows a picture whose path comes from the launching intent, lets the user add a caption with
 * emoji picked from a grid, and sends both to a chat schedule. onCreate reads the extras, loads
 * the preview, sizes the widgets and wires the clicks, and onClick handles retake or cancel, the
 * emoji toggle and send. Sending runs CaptureImageAsync, which posts the text and then the image,
 * and on success hands the result to FragmentChatRoom and closes the screen. imgPath and imgName
 * hold the current picture: they are set at start, replaced when the camera returns a new shot,
 * and read when sending.
 */
package com.quadator.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class CaptureImage extends TrackedActivity implements OnClickListener {
	private final String TAG = "CaptureImage";
	/**
	 * Matched in onActivityResult so that only results from the camera intent started in onClick
	 * are handled.
	 */
	private static final int CAMERA_REQUEST = 1888; 

	private ProgressDialog mProgressDialog = null;

	private ImageView imgSmiley;
	private GridView gridSmileys;
	private int screenWidth, screenHeight;
	SharedPreferences sharedPref;

	private String scheduleId = "";
	private String imgPath = "";
	private String imgName = "";
	private int imageType;
	private Bitmap bitmapScaledPreview;
	private String progId = "";

	private ImageView imgCapture = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.capture_image);
			mProgressDialog = new ProgressDialog(this);

			View v = findViewById(R.id.rl_capture_image);
			// Runs after setContentView, so the whole inflated tree exists and can get touch
			// listeners that close the emoji grid.
			hideSmileys(this, v);

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				imageType = bundle.getInt("ImageType");
				imgPath = bundle.getString("ImagePath");
				scheduleId = bundle.getString("ScheduleId");
				progId = bundle.getString("ProgId");
			}

			final String PREFS_NAME = "QuadatorSharedPref";
			sharedPref = getApplicationContext().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);

			screenWidth = Util.getScreenWidth(this);
			screenHeight = Util.getScreenHeight(this);
			Typeface face = CustomFont.get(this);

			imgCapture = (ImageView) findViewById(R.id.img_capture);
			// The name is the last path segment, e.g. "/sdcard/x/b.jpg" gives "b.jpg", which is
			// later split into base name and extension for the upload.
			File imgFile = new  File(imgPath);
			imgName = imgFile.getName();
			// This inner try lets a failed decode leave the preview empty while the rest of the
			// screen is still built; only an Error also shows a toast.
			try {
				bitmapScaledPreview = Util.getBitmapFromPath(imgPath);
				imgCapture.setImageBitmap(bitmapScaledPreview);
			} catch (Exception e) {
				Log.e(TAG, e);
			} catch (Error e) {
				Log.e(TAG, e);
				Util.showToast(getApplicationContext(), "Plz. try again");
			}

			final EditTextEmoji editText = (EditTextEmoji) findViewById(R.id.edit_capture);
			// Sizes are computed from the screen dimensions through Util helpers, overriding the
			// layout's own values.
			editText.getLayoutParams().width = Util.getElementWidth(screenWidth, 190);
			editText.getLayoutParams().height = Util.getElementHeight(screenHeight, 40);
			editText.setTypeface(face);

			Button btn = (Button) findViewById(R.id.btn_retake);
			btn.getLayoutParams().width = Util.getElementWidth(screenWidth, 50);
			btn.getLayoutParams().height = Util.getElementHeight(screenHeight, 30);
			btn.setTypeface(face);
			
			// onClick compares this label to "Retake" to choose between reopening the camera and
			// closing the screen.
			if (imageType == 2) {
				btn.setText("Cancel");
			}
			
			btn.setOnClickListener(this);

			FrameLayout rLayout = (FrameLayout) findViewById(R.id.rl_send_btn);
			rLayout.getLayoutParams().width = Util.getElementWidth(screenWidth, 40);
			rLayout.getLayoutParams().height = Util.getElementHeight(screenHeight, 40);
			rLayout.setOnClickListener(this);

			FrameLayout rLayout1 = (FrameLayout) findViewById(R.id.rl_smiley_btn);
			rLayout1.getLayoutParams().width = Util.getElementWidth(screenWidth, 35);
			rLayout1.getLayoutParams().height = Util.getElementHeight(screenHeight, 35);
			rLayout1.setOnClickListener(this);

			imgSmiley = (ImageView) findViewById(R.id.img_smiley);
			gridSmileys = (GridView) findViewById(R.id.gridview_emoji);
			
			// The grid starts hidden, which also sets the smiley icon.
			setEmojiSectionVisibility(false);
			
			EmojisAdapter adapterEmoji = new EmojisAdapter(this, EmojiUtils.FACES, "s");
			gridSmileys.setAdapter(adapterEmoji);
			gridSmileys.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					CharSequence emojiCode = "";
					try {
						emojiCode = EmojiUtils.FACES[position];
					} catch (Exception e) {
						Log.e(TAG, e);
					}
					
					// The emoji code is appended at the end of the text, not at the cursor, and
					// the cursor is then moved to the end; if the lookup fails an empty string is
					// appended.
					String value = editText.getText().toString() + emojiCode;
					editText.setText(value);
					editText.setSelection(value.length());
				}
			});
			
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * When the grid is visible the icon shows a keyboard, so that a tap returns to typing; when it
	 * is hidden the icon shows a smiley. A null grid leaves the icon unchanged too.
	 */
	private void setEmojiSectionVisibility(boolean visibility) {
		if(visibility) {
			if(gridSmileys != null){
				gridSmileys.setVisibility(GridView.VISIBLE);
				if(imgSmiley != null) {
					imgSmiley.setBackgroundResource(R.drawable.img_keyboard);
				}
			}
		} else {
			if(gridSmileys != null){
				gridSmileys.setVisibility(GridView.GONE);
				if(imgSmiley != null) {
					imgSmiley.setBackgroundResource(R.drawable.img_smiley);
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {  
			Log.i(TAG, "onActivityResult for camera");
			// The camera returns a bitmap in the "data" extra; it is stored through
			// Util.getImageUri to get a file path, then reloaded from that path so preview and
			// send use the same file.
			bitmapScaledPreview = (Bitmap) data.getExtras().get("data"); 
			
			Uri imgUri = Util.getImageUri(this, bitmapScaledPreview);
			if (imgUri != null) {
				imgPath = Util.getRealPathFromURI(this, imgUri);
				Log.e(TAG, "Captured img path: " + imgPath);
				
				try {
					File imgFile = new  File(imgPath);
					imgName = imgFile.getName();
					bitmapScaledPreview = Util.getBitmapFromPath(imgPath);
					imgCapture.setImageBitmap(bitmapScaledPreview);
				} catch (Exception e) {
					Log.e(TAG, e);
				} catch (Error e) {
					Log.e(TAG, e);
					Util.showToast(getApplicationContext(), "Plz. try again");
				}
			} else {
				// With no uri, imgPath and imgName keep the previous picture, so a send still uses
				// it.
				Log.e(TAG, "Captured img uri is null");
			}
		}  
	} 
	
	@Override
	public void onClick(View v) {
		try {
			InputMethodManager imm;
			switch (v.getId()) {
			case R.id.btn_retake:
				setEmojiSectionVisibility(false);
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				} 

				bitmapScaledPreview = null;

				// The button reads "Cancel" instead of "Retake" for image type 2
				if (((Button) v).getText().equals("Retake")) {
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
					startActivityForResult(cameraIntent, CAMERA_REQUEST); 
				} else {
					finish();
				}
				break;
			case R.id.rl_smiley_btn:
				// The grid and the keyboard are swapped: hide the keyboard before showing the
				// grid, or hide the grid before forcing the keyboard open.
				if(gridSmileys.getVisibility() == GridView.GONE) {
					Log.e(TAG, "Hide Keyboard: Show Smiley");
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					}
					setEmojiSectionVisibility(true);
				} else {
					Log.e(TAG, "Hide Smiley: Show Keyboard");
					setEmojiSectionVisibility(false);
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
				break;
			case R.id.rl_send_btn:
				// A blocked user gets a message and nothing is sent, and offline only shows a
				// toast; in every case the grid and keyboard are closed afterwards.
				if (Util.isUserBlock(CaptureImage.this)) {
					Util.showUserBlockMessage(CaptureImage.this, "", "", true);
				} else {
					if (InternetConnectivity.isInternetConnected(CaptureImage.this)) {
						EditText editText = (EditText) findViewById(R.id.edit_capture);
						// The caption is trimmed and may be empty; only the image fields are added
						// before sending.
						Message msg = new Message(editText.getText().toString().trim());
						msg.setMediaPath(imgPath);
						msg.setMediaName(imgName);
						new CaptureImageAsync().execute(msg);
					} else {
						Util.showToastNoInternet(this);
					}
				}

				setEmojiSectionVisibility(false);
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				} 
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change forces portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("CaptureImage Page");
	}

	@Override
	protected void onDestroy() {
		// A progress dialog still showing when the activity goes away is dismissed here, since the
		// task may still be running.
		try {
			super.onDestroy();

			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground does both network
	 * calls off it, and onPostExecute updates the chat back on the UI thread.
	 */
	private class CaptureImageAsync extends AsyncTask < Message, Void, Message > {
		@Override
		protected Message doInBackground(Message...msg) {
			// Only the first message is used; an empty array throws on msg[0], is caught, and null
			// is returned.
			Message msgResult = null;
			if(msg != null) {
				try {
					if (msg[0] != null) {
						// sendMessage must run first because sendMeme needs the id it returns. A
						// null result throws here, is caught, and null is returned. If only
						// sendMeme fails, null is returned too and the screen stays open. A
						// preference key spelled differently would silently read the default 2.
						msgResult = ChatRoomApi.sendMessage(CaptureImage.this, scheduleId, msg[0], 2, sharedPref.getInt("chatSettignsType", 2));
						// The local path and name are copied onto the result because sendMeme
						// uploads from that local file.
						msgResult.setMine(true);
						msgResult.setMediaPath(msg[0].getMediaPath());
						msgResult.setMediaName(msg[0].getMediaName());
						if (!ChatRoomApi.sendMeme(CaptureImage.this, scheduleId, msgResult.getId(), msgResult.getMediaPath(), 
								Util.getMediaNameWithoutExtension(msgResult.getMediaName()), Util.getMediaExtension(msgResult.getMediaName()),
								msgResult.getMediaTitle1(), msgResult.getMediaTitle2())) {
							msgResult = null;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}

			return msgResult;
		}

		@Override
		protected void onPostExecute(Message result) {
			try {
				if (result != null) {
					FlurryAgent.logEvent("CreateMeme Send");
					// This local variable hides the field, so the field keeps the local path. With
					// id 42 the path becomes "img/feed/42.jpg", which replaces the local path
					// before the message is handed to the chat fragment under progId.
					String imgPath = "img/feed/" + result.getId() + ".jpg";
					result.setMediaPath(imgPath);
					result.setType(2);
					FragmentChatRoom.updateChatFromOut(result, progId);
					finish();
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// The dialog is dismissed on success and on failure; after a failure the screen
				// stays open so the user can try again.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}
	
	/**
	 * Walks the view tree recursively. Plain views get a listener that closes both the grid and
	 * the keyboard, and EditText gets one that closes only the grid, so that typing can start.
	 * Buttons, images, the grid and frames get no listener, so their own clicks still work, but
	 * FrameLayouts are still descended into as ViewGroups. Each listener returns false, so the
	 * touch goes on to normal handling; a null current focus throws inside the try and is only
	 * logged.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void hideSmileys(final Activity activity, View view) {
		try {
			Log.i(TAG, "activity: " + activity);
			if (!(view instanceof EditText) && !(view instanceof Button) && !(view instanceof ImageView) && 
					!(view instanceof GridView) && !(view instanceof FrameLayout)) {
				view.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						setEmojiSectionVisibility(false);
						try {
							InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
						return false;
					}
				});

			} else if (view instanceof EditText) {
				view.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						setEmojiSectionVisibility(false);
						return false;
					}
				});
			}
			if (view instanceof ViewGroup) {
				for (int innerPosition = 0; innerPosition < ((ViewGroup) view).getChildCount(); innerPosition++) {
					View innerView = ((ViewGroup) view).getChildAt(innerPosition);
					hideSmileys(activity, innerView);
				}
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	} 
	
	/**
	 * A back press closes an open emoji grid first, and only a later press leaves the screen; if
	 * anything throws, the default back handling still runs.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (gridSmileys != null) {
				if(gridSmileys.getVisibility() == GridView.GONE) {
					super.onBackPressed();
				} else {
					setEmojiSectionVisibility(false);
				}
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
			super.onBackPressed();
		}
	}
}
