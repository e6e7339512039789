/*
 * Shows one program's detail tab: its name, chat time, follower count and image, a follow/unfollow
 * toggle, and a description fetched by two chained background tasks. The Program comes from the
 * fragment arguments or from saved state under one key, and every method reads it. onCreateView
 * must run before any click or task, because it assigns the views and progId. A follow or unfollow
 * updates the in-memory Program, the visible count and icons, other screens, the server and the
 * local database.
 */
package com.synoto.icouch.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.ProgButton;
import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.bean.ProgDetails;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.quadator.app.AppHome;
import com.quadator.app.FollowersPage;
import com.quadator.app.ProgHome;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;
import com.norvonia.android.sdk.NorvoNiaAPI;

import java.util.HashMap;
import java.util.List;

public class FragmentAbout extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentAbout";
	private NetworkImageViewFadeIn imgProgram;
	/**
	 * progImgHeight starts at 150; progImgWidth is derived in onCreateView from the screen width.
	 */
	private int screenWidth, screenHeight, imageHeight, imageWidth,
			progImgHeight = 150, progImgWidth;
	private ActionBarActivity activity;
	/**
	 * Taken from the app-wide context when the fragment is constructed; onCreateView checks it for
	 * null before loading the image.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface, typefaceBold;
	private SharedPreferences sharedPref;
	private TextView txtFollowers, txtFollowersHeader, txtProgName, txtProgTime,
			txtProgDetail;
	private FrameLayout flFollowIcon, flUnfollowIcon;
	private Program program;
	/**
	 * buttonId starts empty, and LoadAboutAsync queries the button details only while it is still
	 * empty. A retained instance therefore keeps the id it found the first time.
	 */
	private String reSize, strWarningUnfollow, strAlertFollowToast,
			buttonId = "", progId = "";
	/**
	 * Starts as an empty ProgButton and is replaced by the result of DialogAsync, which may be
	 * null.
	 */
	private ProgButton programButton = new ProgButton();
	private int buttonType;
	private RelativeLayout rlFollowerCount;
	private ProgressBar progressShowDetail;

	/**
	 * Stores the program under the same key that onCreate reads and onSaveInstanceState writes, so
	 * all three must stay in step.
	 */
	public static FragmentAbout newInstance(Program program) {
		FragmentAbout fragment = new FragmentAbout();
		Bundle args = new Bundle();
		args.putParcelable("com.quadator.app.ChildData", program);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				program = bundle.getParcelable("com.quadator.app.ChildData");
			}
			// Saved state is checked after the arguments, so when both exist the saved copy wins.
			// That copy carries any follow changes made before the fragment was recreated.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("com.quadator.app.ChildData"))
				program = savedInstanceState.getParcelable("com.quadator.app.ChildData");
		} catch (Exception e) {
			Log.e(TAG, "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_about, container, false);
			activity = (ActionBarActivity) getActivity();
			typeface = CustomFont.get(activity);
			typefaceBold = CustomFont.getBold(activity);
			sharedPref = activity.getSharedPreferences(
					"QuadatorSharedPref",
					Context.MODE_PRIVATE);
			screenWidth = Util.getScreenWidth(activity);
			screenHeight = Util.getScreenHeight(activity);
			imageWidth = screenWidth;
			// The image spans the full screen width, and its height is scaled from the screen
			// height with 195 as the reference value.
			imageHeight = Util.getElementHeight(screenHeight, 195);
			imgProgram = (NetworkImageViewFadeIn) view
					.findViewById(R.id.img_notification);
			imgProgram.setErrorImageResId(R.drawable.default_prog_img);
			imgProgram.setDefaultImageResId(R.drawable.default_prog_img);
			imgProgram.getLayoutParams().height = imageHeight;
			txtFollowersHeader = (TextView) view
					.findViewById(R.id.txt_followers_header);
			txtFollowersHeader.setTypeface(typeface);
			txtFollowers = (TextView) view
					.findViewById(R.id.txt_followers_count);
			txtFollowers
					.setTypeface(typefaceBold);
			rlFollowerCount = (RelativeLayout) view
					.findViewById(R.id.rl_followers_count);
			rlFollowerCount.setOnClickListener(this);
			strWarningUnfollow = getResources().getString(
					R.string.warning_unfollow_prog);
			progressShowDetail = (ProgressBar) view
					.findViewById(R.id.progress_show_detail);

			progImgWidth = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_FEED);
			strAlertFollowToast = getResources().getString(
					R.string.alert_follow_toast);
			// Appended to the image path so the server can size the image, e.g. a 1080-pixel-wide
			// screen gives "?width=1080".
			reSize = "?width=" + imageWidth;
			flFollowIcon = (FrameLayout) view.findViewById(R.id.fl_img_follow);
			flFollowIcon.setOnClickListener(this);
			flUnfollowIcon = (FrameLayout) view
					.findViewById(R.id.fl_img_unfollow);
			flUnfollowIcon.setOnClickListener(this);

			// Copied into a field because LoadAboutAsync reads it on its background thread.
			progId = program.getId();

			txtProgDetail = (TextView) view.findViewById(R.id.txt_prog_details);
			txtProgDetail.setTypeface(typeface);
			txtProgDetail.setVisibility(View.GONE);
			txtProgName = (TextView) view.findViewById(R.id.txt_prog_name);
			txtProgName.setTypeface(typeface);
			txtProgName.setText(program.getName());
			txtProgTime = (TextView) view.findViewById(R.id.txt_prog_time);
			txtProgTime.setTypeface(typeface);
			// Three cases: a running chat shows the running-now text, and an ended chat hides the
			// line. Otherwise the start time is reformatted from "dd-MM-yyyy HH:mm:ss" to "MMM dd,
			// hh:mma", and the line is hidden if that conversion yields an empty string.
			if (Util.isChatRunning(program.getStartTimeChat(),
					program.getEndTimeChat(), "")) {
				txtProgTime.setVisibility(View.VISIBLE);
				txtProgTime.setText(getResources().getString(R.string.running_now));
			} else if (Util.isChatEnded(program.getEndTimeChat(), ""))
				txtProgTime.setVisibility(View.GONE);
			else {
				String strTime = Util.getStringFromDate(
						program.getStartTimeChat(),
						"dd-MM-yyyy HH:mm:ss", "MMM dd, hh:mma");
				if (!Util.isEmptyString(strTime)) {
					txtProgTime.setVisibility(View.VISIBLE);
					txtProgTime.setText(strTime);
				} else
					txtProgTime.setVisibility(View.GONE);
			}

			// Uses the singular header for exactly one follower and the plural for more, and hides
			// the block at zero or below. setFollowProgram repeats this logic, so change both
			// together.
			if (program.getPartCount() > 0) {
				rlFollowerCount.setVisibility(View.VISIBLE);
				txtFollowers.setText("" + program.getPartCount());
				if (program.getPartCount() == 1) {
					txtFollowersHeader.setText(getResources().getString(
							R.string.txt_follower_header));
				} else {
					txtFollowersHeader.setText(getResources().getString(
							R.string.txt_followers_header));
				}
			} else
				rlFollowerCount.setVisibility(View.GONE);

			setFollowImage();

			// The URL is the server base, the program's image path and the reSize query; the
			// default image shows until the load finishes or if it fails.
			if (imageLoader != null) {
				imgProgram.setImageUrl("http://app.example/" + program.getImage() + reSize,
						imageLoader);
			}

			// Starts the chain LoadAboutAsync then DialogAsync that fills the description.
			new LoadAboutAsync().execute("load");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		try {
			// Retaining the instance keeps fields such as buttonId and program across
			// configuration changes.
			setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
		try {
			outState.putParcelable("com.quadator.app.ChildData", program);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_followers_count:
			// Hands the same program to the followers screen under the shared key.
			startActivity(new Intent(activity, FollowersPage.class).putExtra("com.quadator.app.ChildData", program));
			break;

		case R.id.fl_img_follow:
			try {
				// Follow passes true for the toast flag. The analytics event below is logged even
				// when setFollowProgram only shows the offline toast or opens registration.
				setFollowProgram(activity, program.getId(),
						program.getScheduleId(), true,
						true);
				FlurryAgent.logEvent("Program Follow");
				// The extra tracking event is sent only for a logged-in user when the stored
				// preference flag is true.
				if(!Util.isEmptyString(Util.getUserTokenNew(activity)) && sharedPref.getBoolean("isEventTrackingNorvonia", false))
					trackFollowEventWIZ(program.getName(),program.getId());
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;

		case R.id.fl_img_unfollow:
			try {
				// Unfollowing needs confirmation first. The Yes button passes false for the toast
				// flag, so no follow toast appears.
				AlertDialog.Builder dialogDelete = new AlertDialog.Builder(
						activity);
				dialogDelete
						.setMessage(strWarningUnfollow)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichbutton) {
										dialog.dismiss();
										setFollowProgram(activity,
												program.getId(),
												program.getScheduleId(),
												false, false);
										FlurryAgent.logEvent("Program Unfollow");
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichbutton) {
										dialog.dismiss();
									}
								}).show();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing to the program when offline (only a toast) or when no user token exists (it
	 * opens registration). The progId parameter hides the field of the same name, and the activity
	 * field is used instead of context.
	 */
	public void setFollowProgram(Context context, String progId,
			String scheduleId, boolean isFollow, boolean isShowNotification) {
		try {
			if (InternetConnectivity.isInternetConnected(activity)) {
				if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intentAppHome = new Intent(activity,
							RegisterHome.class);
					startActivity(intentAppHome);
				} else {
					if (program != null) {
						// Participation is flipped rather than set from isFollow, so it only
						// matches isFollow when the icon shown reflected the current state.
						program.setParticipation(!program.isParticipation());
						// Follow takes a count of 0 to 1 and 4 to 5; unfollow takes 3 to 2, and a
						// count of 0 stays at 0 rather than going negative.
						if (isFollow) {
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() + 1);
							else
								program.setPartCount(1);
						} else {
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() - 1);
							else
								program.setPartCount(0);
						}
						if (program.getPartCount() > 0) {
							rlFollowerCount.setVisibility(View.VISIBLE);
							txtFollowers.setText("" + program.getPartCount());
							if (program.getPartCount() == 1) {
								txtFollowersHeader.setText(getResources().getString(
										R.string.txt_follower_header));
							} else {
								txtFollowersHeader.setText(getResources().getString(
										R.string.txt_followers_header));
							}
						} else
							rlFollowerCount.setVisibility(View.GONE);

						setFollowImage();
						// The other screens are updated before the server answers. If the request
						// fails, onPostExecute only shows a retry toast and none of these changes
						// is rolled back.
						AppHome.setProgParticipation(isFollow, scheduleId);
						FragmentProgList.notifyProgListAdapter();
						ProgHome.setProgParticipation(isFollow, scheduleId);
						// The flags travel as strings because the task's parameters are Strings;
						// FollowProgAsyncTask turns them back into booleans.
						new FollowProgAsyncTask().execute(scheduleId,
								Util.getStrFromBool(isFollow), Util.getStrFromBool(isShowNotification));

						// update in DB
						ProgDataSource progDataSource = new ProgDataSource(
								activity);
						// The data source is opened for this single update and closed straight
						// away.
						progDataSource.open();
						progDataSource.updateFollow(progId, isFollow);
						progDataSource.close();
					}
				}
			} else
				Util.showToastNoInternet(activity);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends the participation change to the server. isSuccess is written in doInBackground and
	 * read in onPostExecute, which AsyncTask runs after the background work completes.
	 */
	private class FollowProgAsyncTask extends AsyncTask<String, Void, String[]> {

		private boolean isSuccess;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... param) {
			String[] result = new String[3];
			try {
				// The parameters are echoed back so onPostExecute knows the follow and toast
				// flags.
				result[0] = param[0];
				result[1] = param[1];
				result[2] = param[2];
				isSuccess = ProgramApi.setParticipation(activity,
						param[0], param[1]);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				try {
					if (isSuccess) {
						// Rewrites the count from the program, which setFollowProgram has already
						// adjusted.
						txtFollowers.setText("" + program.getPartCount());
						String progName = "this";
						if (program != null
								&& !Util.isEmptyString(program.getName()))
							progName = program.getName();
						// The toast appears only for a follow with the toast flag set. The
						// "progName" placeholder is replaced by the program name, or by "this"
						// when the name is empty.
						if (Util.getBoolFromStr(result[1]) && Util.getBoolFromStr(result[2])) {
							String strToast = Util.getReplacedString(
									strAlertFollowToast, "progName",
									progName);
							Util.showToastLong(activity, strToast);
						}
					} else {
						Util.showToast(activity,
								"Plz. try again");
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

	}

	/**
	 * Keeps exactly one of the follow and unfollow icons visible, chosen by the participation
	 * flag.
	 */
	private void setFollowImage() {
		Log.e(TAG, "isParticipation : " + program.isParticipation());
		if (program.isParticipation()) {
			flUnfollowIcon.setVisibility(View.VISIBLE);
			flFollowIcon.setVisibility(View.GONE);
		} else {
			flUnfollowIcon.setVisibility(View.GONE);
			flFollowIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * First step of the description load: it finds which button's data to fetch.
	 */
	private class LoadAboutAsync extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			if (progressShowDetail != null)
				progressShowDetail.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if (params == null)
				return result;
			try {
				// The command string is echoed in result[0] so that onPostExecute starts the next
				// step only for "load".
				if (params[0] != null && params[0].equalsIgnoreCase("load")) {
					result[0] = "load";

					// Only the first button's id and type are kept. If no button comes back,
					// buttonId stays empty and DialogAsync still runs with it.
					if (Util.isEmptyString(buttonId)) {
						Log.e(TAG, "button id is empty");
						ProgDetails progDetails = ProgramApi
								.getProgButtonDetails(activity, progId);
						if (progDetails != null) {
							List<ProgButton> arrProgButton = progDetails
									.getArrProgButton();
							if (arrProgButton != null
									&& arrProgButton.size() > 0) {
								ProgButton progBtnLocal = arrProgButton.get(0);
								if (progBtnLocal != null) {
									buttonId = progBtnLocal.getId();
									buttonType = progBtnLocal.getType();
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

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("load")) {
						// Starting DialogAsync here makes sure buttonId and buttonType are set
						// before it reads them.
						new DialogAsync().execute("getProgAbout");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Fetches the chosen button's data and fills the description and the judges section.
	 */
	private class DialogAsync extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if (params == null)
				return result;
			try {
				if (params[0] != null
						&& params[0].equalsIgnoreCase("getProgAbout")) {
					result[0] = "getProgAbout";
					// May replace programButton with null, which onPostExecute checks for.
					programButton = ProgramApi.getProgButtonData(activity,
							buttonId, buttonType);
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
					if (result[0].equalsIgnoreCase("getProgAbout")) {
						if (programButton != null) {
							List<ProgButtonData> arrProgButtonData = programButton
									.getArrProgButtonData();
							if (arrProgButtonData != null
									&& arrProgButtonData.size() > 0) {
								ProgButtonData progButtonData = arrProgButtonData
										.get(0);
								// The first data item's description is rendered as HTML, and the
								// whole list is handed to FragmentJudges in the child container.
								txtProgDetail.setText(Html.fromHtml(progButtonData.getDescription()));
								txtProgDetail.setVisibility(View.VISIBLE);
								getChildFragmentManager().beginTransaction().replace(R.id.container_frag_judges, FragmentJudges.newInstance(programButton.getArrProgButtonData())).commit();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// Hides the spinner in every outcome, including an empty list or an exception.
				if (progressShowDetail != null)
					progressShowDetail.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressShowDetail != null)
				progressShowDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used as a sign that this tab has become visible; an analytics event is logged each time it
	 * does.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		try {
			if (menuVisible) {
				Log.e(TAG, "setMenuVisibility: visible");
				FlurryAgent.logEvent("Tab ProgramAbout");
			} else {
				Log.e(TAG, "setMenuVisibility: hidden");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Pushes a "Followed" event carrying the program's name and id through the tracking SDK
	 * instance; any failure is only logged.
	 */
	private void trackFollowEventWIZ(String programName, String programId) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			NorvoNiaAPI wr = NorvoNiaAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", programName);
			properties.put("Program Id", programId);
			wr.event.push("Followed", properties);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
