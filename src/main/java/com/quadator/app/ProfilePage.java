/*
 * Shows a user's profile: the activity only sets up the action bar and adds one FragmentProfile
 * carrying the caller's token, and the fragment does the rest. The fragment first decides whether
 * the token is the signed-in user's, then builds a list whose header holds the user part and whose
 * rows are that user's followed programs, and starts the network loads. Edits go from clicks,
 * dialogs and check boxes to background tasks that call UserHomeApi or ProgramApi. The shared
 * preferences keep the signed-in user's name, age, gender and push settings: age and gender are
 * stored at once, while name and push settings are stored only after the server accepts them.
 * Follow changes alter the list row first and are undone if the server refuses.
 */
package com.quadator.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.FollowingProgramAdapter;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.DialogFragmentDatePicker;
import com.synoto.icouch.fragment.DialogSingleSelectItem;
import com.synoto.icouch.fragment.FragmentProgList;
import com.synoto.icouch.interfaces.DatePickerActivities;
import com.synoto.icouch.interfaces.ProfileSettingInterface;
import com.synoto.icouch.interfaces.ProgramActivities;
import com.synoto.icouch.interfaces.SingleSelectListener;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * A user's profile, for the token in the "userToken" extra (the signed-in user's when empty). The
 * signed-in user's own profile edits name, age, gender and push settings and follows or unfollows
 * programs; another user's shows that user's followed programs only.
 */
public class ProfilePage extends TrackedActionBarActivity {
	private static final String TAG = "ProfilePage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(this.getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_profile));

			// A recreated page gets its fragment back from the fragment manager.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fl_profile, FragmentProfile.newInstance(getIntent().getStringExtra("userToken")))
						.commit();
			}
		} catch (Exception e) {
			// A failure in the action bar setup is logged only, so the page can stay open without
			// its fragment.
			Log.e(TAG, e);
		}
	}

	/**
	 * Up closes this page and returns to whatever opened it; true is returned for every item, so
	 * no item reaches other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The profile itself. It is a fragment because the age and gender dialog hands its pick to
	 * its target fragment.
	 */
	public static class FragmentProfile extends Fragment implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener, ProfileSettingInterface, SingleSelectListener,
			DatePickerActivities, ProgramActivities {

		private static final String TAG = "FragmentProfile::";
		private static final String BUNDLE_EXTRA_USER_TOKEN = "userToken";
		/** Dialog types of DialogSingleSelectItem. */
		private static final int DIALOG_AGE = 1;
		private static final int DIALOG_GENDER = 2;
		/** user_gender as the server keeps it; 0 is not set. */
		private static final int GENDER_MALE = 1;
		private static final int GENDER_FEMALE = 2;

		/**
		 * Set in onCreateView and used as the Context by every request and background task below.
		 */
		private FragmentActivity activity;
		private SharedPreferences sharedPref;
		private Typeface typeface;
		/**
		 * Becomes the "userToken" argument, or the signed-in user's new-form token when that is
		 * empty; every request of this fragment sends it.
		 */
		private String userToken = "";
		private boolean isMyProfile;
		/**
		 * The last birthday picked in this instance, handed back to the picker as its start; it is
		 * not kept in prefs, so it is empty again after the fragment is recreated.
		 */
		private String strSelDate = "";

		private ListView lvFollowing;
		private FrameLayout loader;
		private TextView txtNoFollowing, txtChatCount, txtMemeCount, txtAudioCount, txtAge, txtGender;
		private EditText editName;
		private CheckBox chkUpdates, chkQuizzes, chkAll;
		private DialogFragment dialogSingleSelect;

		/**
		 * The adapter holds this same list object, so it is cleared and refilled in place, never
		 * replaced, or the adapter would keep showing the old one.
		 */
		private ArrayList<Program> arrProgs = new ArrayList<Program>();
		private FollowingProgramAdapter adapterProgs;

		/**
		 * The token travels in the arguments so a fragment the system recreates still knows whose
		 * profile it shows.
		 */
		public static FragmentProfile newInstance(String userToken) {
			FragmentProfile fragment = new FragmentProfile();
			Bundle args = new Bundle();
			args.putString(BUNDLE_EXTRA_USER_TOKEN, userToken);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Stays null if inflating fails, and then the fragment has no view.
			View view = null;
			try {
				view = inflater.inflate(R.layout.fragment_profile, container, false);
				activity = getActivity();
				typeface = CustomFont.get(activity);
				sharedPref = activity.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);

				if (getArguments() != null) {
					userToken = Util.getValidString(getArguments().getString(BUNDLE_EXTRA_USER_TOKEN));
				}
				String tokenNew = Util.getUserTokenNew(activity);
				String tokenOld = Util.getUserTokenOld(activity);
				// With no token passed the profile is the signed-in user's; if the stored new-form
				// token is empty too, userToken stays empty and isMyProfile below is false.
				if (Util.isEmptyString(userToken)) {
					userToken = tokenNew;
				}
				// Callers pass either form of a token: the image name (new) or the token number (old).
				isMyProfile = !Util.isEmptyString(userToken)
						&& (userToken.equalsIgnoreCase(tokenNew) || userToken.equalsIgnoreCase(tokenOld));

				lvFollowing = (ListView) view.findViewById(R.id.lv_following_progs);
				loader = (FrameLayout) view.findViewById(R.id.loader_profile);
				View header = inflater.inflate(R.layout.profile_header, lvFollowing, false);
				// The header becomes a non-selectable first row that scrolls with the programs, so
				// every program row sits one position below its index in arrProgs.
				lvFollowing.addHeaderView(header, null, false);

				RoundedImageView imgUser = (RoundedImageView) header.findViewById(R.id.img_profile_user);
				if (isMyProfile) {
					// Only the own picture comes from prefs; another user's picture is set later
					// by loadUser from the server's answer.
					UrlImageViewHelper.setUrlDrawable(imgUser, "http://app.example/img/profile/" + sharedPref.getString("user_image", ""), R.drawable.default_user);
				}

				((TextView) header.findViewById(R.id.txt_following_header)).setTypeface(typeface);
				txtNoFollowing = (TextView) header.findViewById(R.id.txt_no_following);
				txtNoFollowing.setTypeface(typeface);

				if (isMyProfile) {
					setMyProfile(header);
				} else {
					// Another user's profile hides the editable part, so setMyProfile never runs
					// and editName, txtAge, txtGender and the check boxes stay null.
					header.findViewById(R.id.ll_profile_mine).setVisibility(View.GONE);
				}

				// The adapter gets this fragment as its ProgramActivities, so follow actions in a
				// row come back to setFollowProgram.
				adapterProgs = new FollowingProgramAdapter(activity, this, arrProgs, isMyProfile);
				lvFollowing.setAdapter(adapterProgs);
				lvFollowing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Removes the header offset: a tap on the first program row arrives as
						// position 1 and opens arrProgs index 0.
						onSelectListItem(position - lvFollowing.getHeaderViewsCount());
					}
				});

				// The loader is hidden by showFollowingResult once the program request ends either
				// way, or right away when offline.
				if (InternetConnectivity.isInternetConnected(activity)) {
					loadFollowingPrograms();
					if (isMyProfile) {
						// The activity counts are fetched only for the signed-in user; another
						// user's name and picture come from loadUser instead.
						new UserActivityAsync().execute();
					} else {
						loadUser(imgUser, (TextView) header.findViewById(R.id.txt_profile_name));
					}
				} else {
					loader.setVisibility(View.GONE);
					Util.showToastNoInternet(activity);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return view;
		}

		/**
		 * Fills the editable part from what registration and earlier edits stored, and listens
		 * to it.
		 */
		private void setMyProfile(View header) {
			// Runs only for the own profile; the listeners set here are the only way to reach
			// onClick, onCheckedChanged and the age and gender setters.
			editName = (EditText) header.findViewById(R.id.edit_profile_name);
			editName.setTypeface(typeface);
			editName.setText(sharedPref.getString("user_name", ""));
			Button btnSaveName = (Button) header.findViewById(R.id.btn_save_name);
			btnSaveName.setOnClickListener(this);

			txtChatCount = (TextView) header.findViewById(R.id.txt_chat_count);
			txtMemeCount = (TextView) header.findViewById(R.id.txt_meme_count);
			txtAudioCount = (TextView) header.findViewById(R.id.txt_audio_count);
			txtChatCount.setTypeface(typeface);
			txtMemeCount.setTypeface(typeface);
			txtAudioCount.setTypeface(typeface);

			txtAge = (TextView) header.findViewById(R.id.txt_profile_age);
			txtAge.setTypeface(typeface);
			txtAge.setOnClickListener(this);
			int age = sharedPref.getInt("user_age", 0);
			// An age of 0, the default when none is stored, shows the unset text instead of a
			// number.
			txtAge.setText(age > 0 ? getString(R.string.txt_profile_age, "" + age) : getString(R.string.txt_profile_age_unset));
			header.findViewById(R.id.btn_profile_birthday).setOnClickListener(this);

			txtGender = (TextView) header.findViewById(R.id.txt_profile_gender);
			txtGender.setTypeface(typeface);
			txtGender.setOnClickListener(this);
			int gender = sharedPref.getInt("user_gender", 0);
			if (gender == GENDER_MALE) {
				txtGender.setText(getString(R.string.txt_profile_gender, getString(R.string.gender_male)));
			} else if (gender == GENDER_FEMALE) {
				txtGender.setText(getString(R.string.txt_profile_gender, getString(R.string.gender_female)));
			} else {
				txtGender.setText(getString(R.string.txt_profile_gender_unset));
			}

			// Checked before the listener is set, so showing the stored settings sends nothing.
			chkUpdates = (CheckBox) header.findViewById(R.id.chk_push_updates);
			chkQuizzes = (CheckBox) header.findViewById(R.id.chk_push_quizzes);
			chkAll = (CheckBox) header.findViewById(R.id.chk_push_all);
			// Each push setting counts as on until a successful change has been stored.
			chkUpdates.setChecked(sharedPref.getBoolean("pushSettingsUpdate", true));
			chkQuizzes.setChecked(sharedPref.getBoolean("pushSettingsQuiz", true));
			chkAll.setChecked(sharedPref.getBoolean("pushSettingsAll", true));
			chkUpdates.setOnCheckedChangeListener(this);
			chkQuizzes.setOnCheckedChangeListener(this);
			chkAll.setOnCheckedChangeListener(this);
		}

		/**
		 * The programs the profile's user follows: the program list as the server gives it for
		 * that user's token, keeping those the user participates in.
		 */
		private void loadFollowingPrograms() {
			try {
				// Asks for the same program list (actid 20) that the launcher loads, but with this
				// profile's token, so the participation flags are that user's.
				String url = "https://service.example/web_api/api_program.aspx?key=YOUR_API_KEY&actid=20&token=" + userToken;
				// The token is masked before logging.
				Log.e(TAG, "Following Programs URL: " + url.replace("token=" + userToken, "token=***"));

				JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// Cleared only when an answer arrives, so a failed request
									// keeps whatever the list held.
									arrProgs.clear();
									for (Program prog : ProgramApi.parseProgramListResponse(response)) {
										// Only programs marked as participated stay, which makes
										// the list the followed programs.
										if (prog.isParticipation()) {
											arrProgs.add(prog);
										}
									}
									adapterProgs.notifyDataSetChanged();
									showFollowingResult();
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, "Following Programs Error: " + error.getMessage());
								// A failed request still hides the loader and shows the empty text
								// when nothing was loaded before.
								showFollowingResult();
							}
						});
				AppContext.getInstance().addToRequestQueue(request);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		/**
		 * Another user's picture and name, as the server's user activity answer gives them for
		 * either form of that user's token.
		 */
		private void loadUser(final RoundedImageView imgUser, final TextView txtName) {
			// Runs only for another user's profile; the same token is sent whether it is in the
			// new or the old form.
			String url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY&token=" + userToken + "&actid=24";
			AppContext.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Reads "Image" and "Name" from the first element of the "data"
								// array; a missing key or empty array is logged, and the name view
								// then stays hidden.
								JSONObject user = response.getJSONArray("data").getJSONObject(0);
								UrlImageViewHelper.setUrlDrawable(imgUser, "http://app.example/img/profile/" + user.getString("Image"), R.drawable.default_user);
								txtName.setText(user.getString("Name"));
								txtName.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, null));
		}

		/**
		 * Called on success and on error, so the loader never stays up after the request ends.
		 */
		private void showFollowingResult() {
			loader.setVisibility(View.GONE);
			txtNoFollowing.setVisibility(arrProgs.size() > 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btn_save_name:
					// Surrounding spaces are dropped, so a name of only spaces counts as empty and
					// is not sent.
					String name = editName.getText().toString().trim();
					if (Util.isEmptyString(name)) {
						Util.showToast(activity, getString(R.string.txt_profile_name_empty));
					} else if (InternetConnectivity.isInternetConnected(activity)) {
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(editName.getWindowToken(), 0);
						// The keyboard is hidden before the update starts; prefs change only if
						// the server accepts the name.
						new UpdateNameAsync().execute(name);
					} else {
						Util.showToastNoInternet(activity);
					}
					break;
				case R.id.txt_profile_age:
					showAgeDialog();
					break;
				case R.id.btn_profile_birthday:
					// The picker gets this fragment as its DatePickerActivities, which calls
					// setDate with the pick, and opens on the last pick from getDate.
					DialogFragmentDatePicker.newInstance(this, getDate()).show(getFragmentManager(), "birthday");
					break;
				case R.id.txt_profile_gender:
					showGenderDialog();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Sends the current state of all three boxes whichever one changed; prefs are updated
			// only when the server accepts them.
			if (InternetConnectivity.isInternetConnected(activity)) {
				new PushSettingsAsync().execute(new PushSettings(chkUpdates.isChecked(), chkQuizzes.isChecked(),
						chkAll.isChecked()));
			} else {
				Util.showToastNoInternet(activity);
			}
		}

		@Override
		public void showAgeDialog() {
			showSingleSelectDialog(DIALOG_AGE, getString(R.string.title_select_age));
		}

		@Override
		public void showGenderDialog() {
			showSingleSelectDialog(DIALOG_GENDER, getString(R.string.title_select_gender));
		}

		private void showSingleSelectDialog(int dialogType, String title) {
			try {
				dialogSingleSelect = DialogSingleSelectItem.newInstance(dialogType, title);
				// The request code is the dialog type, and setAgeGender compares its which with
				// the same DIALOG_AGE and DIALOG_GENDER values.
				dialogSingleSelect.setTargetFragment(this, dialogType);
				dialogSingleSelect.show(getFragmentManager(), "singleSelect");
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		public void setAgeGender(int which, String title) {
			try {
				// A dialog the system recreated is found by its tag
				if (dialogSingleSelect == null) {
					dialogSingleSelect = (DialogFragment) getFragmentManager().findFragmentByTag("singleSelect");
				}
				if (dialogSingleSelect != null) {
					// The pick is applied after the dialog is closed; a dialog that cannot be
					// found is simply not dismissed.
					dialogSingleSelect.dismiss();
				}
				if (which == DIALOG_AGE) {
					setAge(title);
				} else if (which == DIALOG_GENDER) {
					setGender(title);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		public void setAge(String age) {
			txtAge.setText(getString(R.string.txt_profile_age, age));
			// The age is stored before the server is told, so it remains stored even if the send
			// fails.
			sharedPref.edit().putInt("user_age", Util.parseInt(age)).commit();
			sendDemographic();
		}

		@Override
		public void setGender(String gender) {
			txtGender.setText(getString(R.string.txt_profile_gender, gender));
			sharedPref.edit().putInt("user_gender",
					gender.equals(getString(R.string.gender_male)) ? GENDER_MALE : GENDER_FEMALE).commit();
			sendDemographic();
		}

		private void sendDemographic() {
			if (InternetConnectivity.isInternetConnected(activity)) {
				// Sends both values from prefs, so an age change also resends the gender, 0 if it
				// was never set.
				new DemographicAsync().execute(sharedPref.getInt("user_gender", 0), sharedPref.getInt("user_age", 0));
			} else {
				Util.showToastNoInternet(activity);
			}
		}

		/**
		 * A birthday picked in the date picker ("2000-3-9") sets the age it gives today.
		 */
		@Override
		public void setDate(String formatedDate) {
			try {
				strSelDate = formatedDate;
				// The three parts are year, month (1 to 12) and day; Calendar.MONTH counts from 0,
				// hence the +1 below.
				String[] arrDate = formatedDate.split("-");
				Calendar today = Calendar.getInstance();
				int age = today.get(Calendar.YEAR) - Util.parseInt(arrDate[0]);
				// One year less while this year's birthday is still to come.
				int month = today.get(Calendar.MONTH) + 1;
				// For 2000-3-9 seen on day 8 of month 3 in a year 30 after 2000, the age starts at
				// 30, the months are equal and 8 is before 9, so 29 is set.
				if (month < Util.parseInt(arrDate[1])
						|| (month == Util.parseInt(arrDate[1]) && today.get(Calendar.DAY_OF_MONTH) < Util.parseInt(arrDate[2]))) {
					age--;
				}
				setAge("" + age);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		public String getDate() {
			return strSelDate;
		}

		@Override
		public void onSelectListItem(int which) {
			try {
				Intent intent = new Intent(activity, ProgHome.class);
				// The whole Program travels as the extra; a bad index is caught and logged, so
				// nothing opens.
				intent.putExtra("com.quadator.app.ChildData", arrProgs.get(which));
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		/**
		 * Follows or unfollows a program of the list: the row changes at once, the server is told,
		 * and the stored program, the home list and the program screen follow the server's answer
		 * (the row changes back on a failure).
		 */
		@Override
		public void setFollowProgram(Context context, String programId, String scheduleId, boolean followFlag,
				boolean isPush) {
			try {
				if (InternetConnectivity.isInternetConnected(activity)) {
					// The row changes before the server answers so the tap shows at once; offline,
					// nothing changes.
					setParticipation(programId, followFlag);
					// Parameters are program id, schedule id and the flag as a string, and the
					// task reads them by these positions.
					new FollowProgAsyncTask().execute(programId, scheduleId, Util.getStrFromBool(followFlag));
				} else {
					Util.showToastNoInternet(activity);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		private void setParticipation(String programId, boolean isFollow) {
			for (Program prog : arrProgs) {
				if (prog.getId().equals(programId)) {
					prog.setParticipation(isFollow);
				}
			}
			adapterProgs.notifyDataSetChanged();
		}

		private class FollowProgAsyncTask extends AsyncTask<String, Void, String[]> {
			private boolean isSuccess;

			@Override
			protected String[] doInBackground(String... param) {
				try {
					// The server is told by schedule id, while the local database below is updated
					// by program id.
					isSuccess = ProgramApi.setParticipation(activity, param[1], param[2]);
					if (isSuccess) {
						ProgDataSource progDataSource = new ProgDataSource(activity);
						progDataSource.open();
						progDataSource.updateFollow(param[0], Util.getBoolFromStr(param[2]));
						progDataSource.close();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				// The parameters are returned unchanged so onPostExecute knows which program and
				// flag to undo or spread.
				return param;
			}

			@Override
			protected void onPostExecute(String[] result) {
				try {
					if (!isSuccess) {
						// A refusal or an exception undoes the optimistic row change by setting
						// the opposite flag.
						setParticipation(result[0], !Util.getBoolFromStr(result[2]));
						Util.showToast(activity, "Plz. try again");
					} else {
						// On success the home list and the program screen are updated by schedule
						// id.
						AppHome.setProgParticipation(Util.getBoolFromStr(result[2]), result[1]);
						FragmentProgList.notifyProgListAdapter();
						ProgHome.setProgParticipation(Util.getBoolFromStr(result[2]), result[1]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		/** Chat, meme and audio counts of the signed-in user. */
		private class UserActivityAsync extends AsyncTask<Void, Void, ArrayList<Long>> {
			@Override
			protected ArrayList<Long> doInBackground(Void... params) {
				// Runs off the main thread; the result is only read on the main thread in
				// onPostExecute.
				return UserHomeApi.getUserActivityDetail(activity);
			}

			@Override
			protected void onPostExecute(ArrayList<Long> result) {
				try {
					// The list holds meme, audio and chat counts in that order, or nothing.
					if (result != null && result.size() == 3 && isAdded()) {
						txtMemeCount.setText(getString(R.string.txt_profile_memes, "" + result.get(0)));
						txtAudioCount.setText(getString(R.string.txt_profile_audios, "" + result.get(1)));
						txtChatCount.setText(getString(R.string.txt_profile_chats, "" + result.get(2)));
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		private class UpdateNameAsync extends AsyncTask<String, Void, Boolean> {
			private String name;

			@Override
			protected Boolean doInBackground(String... params) {
				// The name is kept in a field so onPostExecute stores exactly what was sent.
				name = params[0];
				return UserHomeApi.updateUserName(activity, name);
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (isSuccess) {
					// The name is stored only after the server accepts it, so setMyProfile shows
					// it next time.
					sharedPref.edit().putString("user_name", name).commit();
					Util.showToast(activity, getString(R.string.txt_profile_saved));
				} else {
					Util.showToast(activity, "Plz. try again");
				}
			}
		}

		private class DemographicAsync extends AsyncTask<Integer, Void, Boolean> {
			@Override
			protected Boolean doInBackground(Integer... params) {
				// Parameters arrive as gender then age, in the order sendDemographic passes them.
				return UserHomeApi.setUserDemographic(activity, params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (!isSuccess) {
					Util.showToast(activity, "Plz. try again");
				}
			}
		}

		private class PushSettingsAsync extends AsyncTask<PushSettings, Void, Boolean> {
			private PushSettings pushSettings;

			@Override
			protected Boolean doInBackground(PushSettings... params) {
				pushSettings = params[0];
				return UserHomeApi.setPushSettings(activity, pushSettings);
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				// The three flags are stored only after the server accepts them, in the form that
				// was sent.
				if (isSuccess) {
					sharedPref.edit().putBoolean("pushSettingsUpdate", pushSettings.isUpdate())
							.putBoolean("pushSettingsQuiz", pushSettings.isQuiz())
							.putBoolean("pushSettingsAll", pushSettings.isAll()).commit();
				} else {
					Util.showToast(activity, "Plz. try again");
				}
			}
		}
	}
}
