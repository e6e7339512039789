/*
 * Lets the user write a quiz or a poll for a program, submit it, and then optionally share it. The
 * program's schedule id, name, hashtag and id arrive as intent extras in onCreate and are kept in
 * fields for the rest of the screen's life. onClick switches the form between poll and quiz mode,
 * opens a dialog for picking the correct answer, and on submit validates the input and fills the
 * shared quiz field. CreateQuizAsync reads that quiz field off the UI thread, sends it, and
 * replaces it with the returned quiz. A confirmation dialog then offers a share chooser, and every
 * way out of that dialog finishes the activity.
 */
package com.quadator.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Handles clicks itself: the poll and quiz radio buttons, the answer button and the submit button
 * all route to onClick, which switches on the view id.
 */
public class CreateQuiz extends TrackedActionBarActivity implements View.OnClickListener{

	private final String TAG = "CreateQuiz";
	
	/**
	 * Custom typeface loaded once in onCreate and applied to every label, field and button on this
	 * screen and in the answer dialog.
	 */
	private Typeface tf;

	/**
	 * Created in onCreate, shown in CreateQuizAsync.onPreExecute, and dismissed either in
	 * onPostExecute or in onDestroy, whichever comes first.
	 */
	private ProgressDialog mProgressDialog = null;
	
	private SharedPreferences sharedPref;
	/**
	 * Held in a field so that the Ok button's listener, an inner class, can reach and dismiss the
	 * same dialog instance.
	 */
	private Dialog dialogQuiz = null; 
	/**
	 * These strings start as "" and stay that way only when the intent has no extras;
	 * Bundle.getString returns null for a key that is missing from a present bundle.
	 */
	private String progHashTag = "";
	private String scheudleId = "";
	private String progName = "";
	private String progNameOnly = "";
	private String progId = "";
	/**
	 * Written in onClick before CreateQuizAsync starts, read by its background thread, then
	 * overwritten with the server's result in onPostExecute.
	 */
	private Quiz quiz;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or every lookup returns
		// null.
		setContentView(R.layout.create_quiz);
		
		// Any exception in setup is only logged, so a failed lookup leaves the remaining widgets
		// without their typeface or listeners.
		try {
			
			RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rl_create_quiz_main);
			Util.hideKeyboard(CreateQuiz.this, mainLayout);
			
			tf = CustomFont.get(CreateQuiz.this);
			
			mProgressDialog = new ProgressDialog(CreateQuiz.this);
			// Same preference file the rest of the app uses; this screen reads the tracking flag,
			// share URL and social credentials from it and writes the polls-visible flag.
			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				scheudleId = bundle.getString("ScheduleId");
				progName = bundle.getString("ProgName");
				progHashTag = bundle.getString("ProgHashTag");
				progId		= bundle.getString("ProgId");
			}
			
			
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			
			actionBar.setTitle(progName);
			// Keeps only the text before the first comma of the display name, e.g. "Morning Show,
			// Ep 12" becomes "Morning Show"; a name without a comma is used whole.
			progNameOnly = Util.getDisplayString(progName);
			if(!Util.isEmptyString(progNameOnly)){
				int indexComma = progNameOnly.indexOf(",");
				if(indexComma != -1){
					progNameOnly = progNameOnly.substring(0, indexComma);
				}
			}
			
			TextView createQuizText = (TextView)findViewById(R.id.txt_create_quiz);
			createQuizText.setTypeface(tf);
			
			TextView progNameText = (TextView)findViewById(R.id.txt_create_prog_name);
			progNameText.setTypeface(tf);
			// The leading space separates the name from the preceding label on screen.
			progNameText.setText(" "+progNameOnly);
			
			TextView topText = (TextView)findViewById(R.id.txt_top);
			topText.setTypeface(tf);
			// Puts focus on a plain text view, so no edit field holds focus when the screen opens.
			topText.requestFocus();
			
			TextView exampleText = (TextView)findViewById(R.id.txt_example);
			exampleText.setTypeface(tf);
			
			
			TextView optionText1 = (TextView)findViewById(R.id.txt_option_1);
			optionText1.setTypeface(tf);
			TextView optionText2 = (TextView)findViewById(R.id.txt_option_2);
			optionText2.setTypeface(tf);
			TextView optionText3 = (TextView)findViewById(R.id.txt_option_3);
			optionText3.setTypeface(tf);
			TextView optionText4 = (TextView)findViewById(R.id.txt_option_4);
			optionText4.setTypeface(tf);
			TextView optionText5 = (TextView)findViewById(R.id.txt_option_5);
			optionText5.setTypeface(tf);
			
			EditText questionEdit = (EditText) findViewById(R.id.edit_question);
			questionEdit.setTypeface(tf);
			
			EditText optionEdit1 = (EditText) findViewById(R.id.edit_option_1);
			optionEdit1.setTypeface(tf);
			EditText optionEdit2 = (EditText) findViewById(R.id.edit_option_2);
			optionEdit2.setTypeface(tf);
			EditText optionEdit3 = (EditText) findViewById(R.id.edit_option_3);
			optionEdit3.setTypeface(tf);
			EditText optionEdit4 = (EditText) findViewById(R.id.edit_option_4);
			optionEdit4.setTypeface(tf);
			
			
			Button submitButton = (Button)findViewById(R.id.btn_submit);
			submitButton.setTypeface(tf);
			submitButton.setOnClickListener(this);
			
			Button answerButton = (Button)findViewById(R.id.btn_answer);
			answerButton.setTypeface(tf);
			answerButton.setOnClickListener(this);
			
			RadioButton quizRadio = (RadioButton) findViewById(R.id.rb_create_quiz);
			quizRadio.setTypeface(tf);
			quizRadio.setOnClickListener(this);
			RadioButton pollRadio = (RadioButton) findViewById(R.id.rb_create_poll);
			pollRadio.setTypeface(tf);
			// Poll is the mode selected at start. Setting the check here does not run onClick, so
			// only later clicks on the radio buttons relabel the form.
			pollRadio.setChecked(true);
			pollRadio.setOnClickListener(this);
			
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			TextView txtView = null;
			switch(v.getId()){
				// Poll mode has no correct answer, so the answer button and the fifth example
				// label are hidden, and the example texts and question hint switch to their poll
				// versions.
				case R.id.rb_create_poll :	
					Button btnAns = (Button) findViewById(R.id.btn_answer);
					btnAns.setVisibility(View.GONE);
					txtView = (TextView) findViewById(R.id.txt_option_5);
					txtView.setVisibility(View.GONE);
					txtView = (TextView) findViewById(R.id.txt_create_quiz);
					txtView.setText("Creating a Poll for:");
					txtView	= (TextView) findViewById(R.id.txt_example);
					txtView.setText(getResources().getString(R.string.eg_poll_ques));
					txtView	= (TextView) findViewById(R.id.txt_option_1);
					txtView.setText(getResources().getString(R.string.eg_poll_opt1));
					txtView	= (TextView) findViewById(R.id.txt_option_2);
					txtView.setText(getResources().getString(R.string.eg_poll_opt2));
					txtView	= (TextView) findViewById(R.id.txt_option_3);
					txtView.setText(getResources().getString(R.string.eg_poll_opt3));
					txtView	= (TextView) findViewById(R.id.txt_option_4);
					txtView.setText(getResources().getString(R.string.eg_poll_opt4));
					EditText editQuiz = (EditText) findViewById(R.id.edit_question);
					editQuiz.setHint(getResources().getString(R.string.hint_create_poll));
					
					break;
				// Quiz mode reverses the poll branch: it shows the answer button and the fifth
				// label again and restores the quiz example texts and hint.
				case R.id.rb_create_quiz :	
					btnAns = (Button) findViewById(R.id.btn_answer);
					btnAns.setVisibility(View.VISIBLE);
					txtView = (TextView) findViewById(R.id.txt_create_quiz);
					txtView.setText("Creating a Quiz for:");
					txtView	= (TextView) findViewById(R.id.txt_example);
					txtView.setText(getResources().getString(R.string.eg_quiz_ques));
					txtView	= (TextView) findViewById(R.id.txt_option_1);
					txtView.setText(getResources().getString(R.string.eg_quiz_opt1));
					txtView	= (TextView) findViewById(R.id.txt_option_2);
					txtView.setText(getResources().getString(R.string.eg_quiz_opt2));
					txtView	= (TextView) findViewById(R.id.txt_option_3);
					txtView.setText(getResources().getString(R.string.eg_quiz_opt3));
					txtView	= (TextView) findViewById(R.id.txt_option_4);
					txtView.setText(getResources().getString(R.string.eg_quiz_opt4));
					txtView	= (TextView) findViewById(R.id.txt_option_5);
					txtView.setText(getResources().getString(R.string.eg_quiz_ans));
					txtView.setVisibility(View.VISIBLE);
					editQuiz = (EditText) findViewById(R.id.edit_question);
					editQuiz.setHint(getResources().getString(R.string.hint_create_quiz));
					break;
					
				// The answer dialog opens only when the question and the first two options are
				// non-empty; otherwise a toast names what is missing.
				case R.id.btn_answer :	
					if(((EditText)findViewById(R.id.edit_question)).getText().length() > 0){
						if(((EditText)findViewById(R.id.edit_option_1)).getText().length() > 0 && ((EditText)findViewById(R.id.edit_option_2)).getText().length() > 0){
							// A new dialog is built on every press, so the radio buttons always
							// reflect the current option text and start with nothing checked.
							dialogQuiz = new Dialog(CreateQuiz.this);
							dialogQuiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogQuiz.setContentView(R.layout.dialog_quiz_sel_ans);
		
							TextView txtQuestion = (TextView)dialogQuiz.findViewById(R.id.txt_question);
							txtQuestion.setTypeface(tf);
							txtQuestion.setText(((EditText)findViewById(R.id.edit_question)).getText().toString());
							
							RadioButton rbOption1 = (RadioButton)dialogQuiz.findViewById(R.id.rb_option_1);
							rbOption1.setTypeface(tf);
							// Options whose text is empty are hidden in the dialog, so options 3
							// and 4 can only be chosen if the user filled them in.
							if(Util.isEmptyString(((EditText)findViewById(R.id.edit_option_1)).getText().toString())){
								rbOption1.setVisibility(RadioButton.GONE);
							}else{
								rbOption1.setVisibility(RadioButton.VISIBLE);
								rbOption1.setText(((EditText)findViewById(R.id.edit_option_1)).getText().toString());
							}
							RadioButton rbOption2 = (RadioButton)dialogQuiz.findViewById(R.id.rb_option_2);
							rbOption2.setTypeface(tf);
							if(Util.isEmptyString(((EditText)findViewById(R.id.edit_option_2)).getText().toString())){
								rbOption2.setVisibility(RadioButton.GONE);
							}else{
								rbOption2.setVisibility(RadioButton.VISIBLE);
								rbOption2.setText(((EditText)findViewById(R.id.edit_option_2)).getText().toString());
							}
							RadioButton rbOption3 = (RadioButton)dialogQuiz.findViewById(R.id.rb_option_3);
							rbOption3.setTypeface(tf);
							if(Util.isEmptyString(((EditText)findViewById(R.id.edit_option_3)).getText().toString())){
								rbOption3.setVisibility(RadioButton.GONE);
							}else{
								rbOption3.setVisibility(RadioButton.VISIBLE);
								rbOption3.setText(((EditText)findViewById(R.id.edit_option_3)).getText().toString());
							}
							RadioButton rbOption4 = (RadioButton)dialogQuiz.findViewById(R.id.rb_option_4);
							rbOption4.setTypeface(tf);
							if(Util.isEmptyString(((EditText)findViewById(R.id.edit_option_4)).getText().toString())){
								rbOption4.setVisibility(RadioButton.GONE);
							}else{
								rbOption4.setVisibility(RadioButton.VISIBLE);
								rbOption4.setText(((EditText)findViewById(R.id.edit_option_4)).getText().toString());
							}
							RadioGroup rgQuiz = (RadioGroup) dialogQuiz.findViewById(R.id.rg_quiz);
							// The chosen option is kept only as the answer button's label;
							// choosing option 3, for example, sets "Correct Answer : 3", which the
							// submit branch later parses back into the number 3.
							rgQuiz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									if (checkedId == R.id.rb_option_1) {
										Button btnAns = (Button) findViewById(R.id.btn_answer);
										btnAns.setText("Correct Answer : 1");
									}else if(checkedId == R.id.rb_option_2) {
										Button btnAns = (Button) findViewById(R.id.btn_answer);
										btnAns.setText("Correct Answer : 2");
									}else if(checkedId == R.id.rb_option_3) {
										Button btnAns = (Button) findViewById(R.id.btn_answer);
										btnAns.setText("Correct Answer : 3");
									}else if(checkedId == R.id.rb_option_4) {
										Button btnAns = (Button) findViewById(R.id.btn_answer);
										btnAns.setText("Correct Answer : 4");
									}
								}
							});
							Button btnSubmit = (Button)dialogQuiz.findViewById(R.id.btn_submit_quiz);
							btnSubmit.setText("Ok");
							btnSubmit.setTypeface(tf);
							// Ok only closes the dialog, because the choice was already written to
							// the button label when it was checked.
							btnSubmit.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
									if(dialogQuiz != null && dialogQuiz.isShowing()){
										dialogQuiz.dismiss();
									}
								}
							});
							dialogQuiz.show();
					}else{
						Util.showToast(CreateQuiz.this, "Plz enter atleast Two options");
						}
				
				}else{
						Util.showToast(CreateQuiz.this, "Please enter Question");
					}
					break;
				
				case R.id.btn_submit :	
					// Submit applies the same question and two-option validation as the answer
					// button before checking the mode.
					if(((EditText)findViewById(R.id.edit_question)).getText().length() > 0){
						if(((EditText)findViewById(R.id.edit_option_1)).getText().length() > 0 && ((EditText)findViewById(R.id.edit_option_2)).getText().length() > 0){
							
							RadioButton rbQuiz = (RadioButton) findViewById(R.id.rb_create_quiz);
							if(rbQuiz.isChecked()){
								Button btnQuiz = (Button) findViewById(R.id.btn_answer);
								// A quiz is sent only when the answer label differs from "select
								// correct answer"; otherwise the user is asked to pick an answer.
								if(!btnQuiz.getText().equals("select correct answer")){
									if(InternetConnectivity.isInternetConnected(CreateQuiz.this)){
										// Options 3 and 4 are passed as typed, including empty
										// strings when left blank.
										quiz = new Quiz("", scheudleId, ((EditText)findViewById(R.id.edit_question)).getText().toString(), ((EditText)findViewById(R.id.edit_option_1)).getText().toString() , ((EditText)findViewById(R.id.edit_option_2)).getText().toString() , ((EditText)findViewById(R.id.edit_option_3)).getText().toString() , ((EditText)findViewById(R.id.edit_option_4)).getText().toString() , "user_name");
										// Type 1 marks a quiz and type 2 a poll. The same numbers
										// drive the analytics event names and the share text later
										// on.
										quiz.setType(1);
										
										// Maps the label back to an answer number. If the label
										// matches none of the four strings, setAnswer is never
										// called.
										if(((Button) findViewById(R.id.btn_answer)).getText().equals("Correct Answer : 1")){
											quiz.setAnswer(1);
										}else if(((Button) findViewById(R.id.btn_answer)).getText().equals("Correct Answer : 2")){
											quiz.setAnswer(2);
										}else if(((Button) findViewById(R.id.btn_answer)).getText().equals("Correct Answer : 3")){
											quiz.setAnswer(3);
										}else if(((Button) findViewById(R.id.btn_answer)).getText().equals("Correct Answer : 4")){
											quiz.setAnswer(4);
										}
										// Starts only after the quiz field is fully set, because
										// the task reads that field on its background thread.
										new CreateQuizAsync().execute("SubmitQuiz");
										// The extra creation event is sent only when this
										// preference flag is true; a missing flag counts as false.
										if(sharedPref.getBoolean("isEventTrackingNorvonia", false)){
											trackPollCreatedEventWIZ(1,progName, progId);
										}
									}else{
										Util.showToastNoInternet(this);
									}
								}else{
									Util.showToast(CreateQuiz.this, "Please select an Answer to submit");
								}
							}else{
								// Poll submissions skip the answer check entirely and carry no
								// answer number.
								if(InternetConnectivity.isInternetConnected(CreateQuiz.this)){
									quiz = new Quiz("", scheudleId, ((EditText)findViewById(R.id.edit_question)).getText().toString(), ((EditText)findViewById(R.id.edit_option_1)).getText().toString() , ((EditText)findViewById(R.id.edit_option_2)).getText().toString() , ((EditText)findViewById(R.id.edit_option_3)).getText().toString() , ((EditText)findViewById(R.id.edit_option_4)).getText().toString() , "user_name");
									quiz.setType(2);
									new CreateQuizAsync().execute("SubmitQuiz");
									if(sharedPref.getBoolean("isEventTrackingNorvonia", false)){
										trackPollCreatedEventWIZ(2,progName, progId);
									}
								}else{
									Util.showToastNoInternet(this);
								}
							}
							

						}else{
							Util.showToast(CreateQuiz.this, "Please enter atleast Two options");
						}
					}else{
						Util.showToast(CreateQuiz.this, "Please enter Question");
					}
					break;
				
			}
		}catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_CANCELED) {
			try {
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			} catch (Exception e) {
				Log.e(TAG, e); 
			}
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("CreateQuiz Page");
	}
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
		} catch (Exception e) {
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
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home sets the polls-visible flag, presumably so the screen returned to can show its
		// polls, and then closes this screen. The method returns true for every item, so no item
		// reaches the superclass handler.
		switch (item.getItemId()) {
			case android.R.id.home :
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("isFragmentPollsVisible", true);
				editor.commit();
				this.finish();
			break;
		}
		return true;
	}

	/**
	 * Share and Skip both log an analytics event for the type and then finish the activity;
	 * cancelling the dialog finishes it without logging. The "Submitted" event is logged as soon
	 * as the dialog is shown.
	 */
	private void showQuizSubmittedDialog(final int type, final String strShare) {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(CreateQuiz.this).create();

			alertDialog.setTitle(getResources().getString(R.string.popup_title_create_quiz));

			alertDialog.setMessage(getResources().getString(R.string.popup_desc_create_quiz));

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.popup_btn_pos_create_quiz), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if(type == 2){
							FlurryAgent.logEvent("Create Poll Share Click");
						}else if(type == 1){
							FlurryAgent.logEvent("Create Quiz Share Click");
						}

						// The chooser is started before finish(), so the share sheet opens on top
						// of the screen that is closing.
						shareQuiz(type, strShare);

						CreateQuiz.this.finish();
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});	
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.popup_btn_neg_create_quiz), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if(type == 2){
							FlurryAgent.logEvent("Create Poll Skip Click");
						}else if(type == 1){
							FlurryAgent.logEvent("Create Quiz Skip Click");
						}
						CreateQuiz.this.finish();
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						CreateQuiz.this.finish();
					} catch(Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			alertDialog.show();
			if(type == 2){
				FlurryAgent.logEvent("Create Poll Submitted");
			}else if(type == 1){
				FlurryAgent.logEvent("Create Quiz Submitted");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Takes one action name, only "SubmitQuiz" is handled, and returns it in result[0] so
	 * onPostExecute knows which branch to run. The returned quiz is kept in resultQuiz rather than
	 * in the result array.
	 */
	private class CreateQuizAsync extends AsyncTask<String, Void, String[]> {

		boolean isSuccess = false;
		Quiz resultQuiz = null;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// result[1] is never set; an unrecognised action leaves result[0] null, and
			// onPostExecute then does nothing but dismiss the progress dialog.
			String[] result = new String[2];
			
			try {
				if (params != null && params[0] != null) {
					if (params[0].equalsIgnoreCase("SubmitQuiz")) {
						result[0] = "SubmitQuiz";
						// A null return or an exception both leave resultQuiz null, which
						// onPostExecute reports as a failure toast.
						resultQuiz = ChatRoomApi.submitQuizForReview(CreateQuiz.this, quiz);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("SubmitQuiz")) {
						if(resultQuiz != null){
							// From here on, the server's quiz, with its own type and question,
							// replaces the one built from the form.
							quiz = resultQuiz;
							// Share text comes from a template string, the quiz type, the program
							// hashtag, the question, and a stored short URL that defaults to ""
							// when missing.
							String strShare = Util.getTwShareQuizCreate(getResources().getString(R.string.txt_tw_quiz_create), quiz.getType(), progHashTag, quiz.getQuestion(), sharedPref.getString("bitlyUrl", ""));

							showQuizSubmittedDialog(quiz.getType(), strShare);
						}else{
							Util.showToast(CreateQuiz.this, "Oops! There was some problem. Plz try again");
						}
					}
				}
			} catch(Exception e) {
				Log.e(TAG, e);
			} finally {
				// Runs in finally so the progress dialog closes on success, failure and exception
				// alike.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Dispatches on one of three action names. setFacebook and setTwitter send stored social
	 * credentials, and setShareAction sends params[1] as an int for the current quiz's id.
	 */
	private class SaveCredentialsAsync extends AsyncTask<String, Void, String[]> {

		boolean isSaved = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			
			try {
				if (params != null && params[0] != null) {
					if (params[0].equalsIgnoreCase("setFacebook")) {
						result[0] = "setFacebook";
						isSaved = UserHomeApi.setFacebookCredentials(Util.getUserTokenNew(CreateQuiz.this), sharedPref.getString("facebookUserId", ""), sharedPref.getString("facebookAccessToken", ""), sharedPref.getBoolean("permissionFacebookShare", false));
					} else if (params[0].equalsIgnoreCase("setTwitter")) {
						result[0] = "setTwitter";
						isSaved = UserHomeApi.setTwitterCredentials(CreateQuiz.this, sharedPref.getString("twitterUserId", ""), sharedPref.getString("twitterAccessToken", ""), sharedPref.getString("twitterAccessTokenSecret", ""), sharedPref.getBoolean("permissionTwitterShare", false));
					} else if (params[0].equalsIgnoreCase("setShareAction")) {
						result[0] = "setShareAction";
						// Needs a second parameter and a quiz field that is already set; otherwise
						// the exception is only logged.
						isSaved = ChatRoomApi.submitUserAction(Util.getUserTokenOld(CreateQuiz.this), scheudleId, quiz.getId(), Util.parseInt(params[1]));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					// Only a successful Facebook save writes anything back, setting the share
					// permission flag to true; the other two actions ignore their outcome.
					if (result[0].equalsIgnoreCase("setFacebook")) {
						if (isSaved) {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean("permissionFacebookShare", true);
							editor.commit();
						}
					} else if (result[0].equalsIgnoreCase("setTwitter")) {
						
					} else if (result[0].equalsIgnoreCase("setShareAction")) {
						
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}
	
	/**
	 * Strips HTML from the share text, builds a share intent from it, and opens the system chooser
	 * with a fixed title; a null intent means nothing is shown.
	 */
	private void shareQuiz(int type, String strShare) {
		try {
			Intent sendIntent;
			String titleShare = getResources().getString(R.string.title_share_dialog);

				sendIntent = Util.getShareIntentQuiz(Util.getNoHTMLString(strShare));
	
			if (sendIntent != null) {
				startActivity(Intent.createChooser(sendIntent, titleShare));
			}
		
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Collects the program name, program id and a content type for the "Poll Created" event. Type
	 * 2 maps to Poll and type 1 to Quiz; any other value leaves the content type out.
	 */
	private void trackPollCreatedEventWIZ(int quizType, String programName, String progId) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", programName);
			properties.put("Program Id", progId);
			if(quizType == 2) {
				properties.put("Content Type", "Poll");
			} else if (quizType == 1) {
				properties.put("Content Type", "Quiz");
			}
			wr.event.push("Poll Created",properties);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

}
