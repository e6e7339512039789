/*
 * Loads one schedule's vote from the server and lets the user cast it. In a single vote the user
 * submits once for one picked contestant; in a multi vote each contestant is voted for separately.
 * VoteAsync runs both the load and the submit, choosing by its first parameter, and its
 * onPostExecute updates the shared voteData and adapter. The adapter receives this fragment as its
 * VoteActivities, so submitVote can be reached from the list as well as from the submit button.
 * Without a user token, a submit opens registration instead of sending the request.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.adapter.VoteAdapter;
import com.synoto.icouch.bean.Contestant;
import com.synoto.icouch.bean.VoteData;
import com.synoto.icouch.interfaces.VoteActivities;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lounge page that lists the contestants of one schedule to vote for. With a single vote the user
 * picks one contestant in the list and submits it once; with multi vote every contestant has its
 * own vote button.
 */
public class FragmentVote extends Fragment implements View.OnClickListener, VoteActivities {

	private static final String TAG = "FragmentVote::";
	private static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";
	private Activity activity;
	private String scheduleId;
	/**
	 * Null until a load returns at least one contestant; onClick and the submit result both read
	 * it.
	 */
	private VoteData voteData;
	private VoteAdapter adapterVote;
	private ListView lvContestants;
	private TextView txtHeader, txtNoData;
	private Button btnSubmitVote;
	private ProgressBar loaderVote;
	private int imgWidthUser;

	public static FragmentVote newInstance(String schedId) {
		FragmentVote fragment = new FragmentVote();
		try {
			Bundle args = new Bundle();
			args.putString(BUNDLE_EXTRA_SCHEDULE_ID, schedId);
			fragment.setArguments(args);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle args = getArguments();
			if (args != null) {
				scheduleId = args.getString(BUNDLE_EXTRA_SCHEDULE_ID);
			}
			// A saved state wins over the arguments when both hold a schedule id.
			if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_EXTRA_SCHEDULE_ID)) {
				scheduleId = savedInstanceState.getString(BUNDLE_EXTRA_SCHEDULE_ID);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vote, container, false);
		try {
			activity = getActivity();
			Typeface typeface = CustomFont.get(activity);
			imgWidthUser = Util.getElementWidth(Util.getScreenWidth(activity), Constants.IMAGE_WIDTH_CHAT_USER);

			txtHeader = (TextView) view.findViewById(R.id.txt_vote_header);
			txtHeader.setTypeface(typeface);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_vote);
			txtNoData.setTypeface(typeface);
			lvContestants = (ListView) view.findViewById(R.id.lv_contestants);
			loaderVote = (ProgressBar) view.findViewById(R.id.loader_vote);
			btnSubmitVote = (Button) view.findViewById(R.id.btn_submit_vote);
			btnSubmitVote.setTypeface(typeface);
			btnSubmitVote.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Retained across configuration changes, so scheduleId and voteData stay with the same
			// instance.
			setRetainInstance(true);
			if (InternetConnectivity.isInternetConnected(activity)) {
				// The load repeats on every onActivityCreated, including when a retained instance
				// gets a new view.
				new VoteAsync().execute("LoadVote");
			} else {
				txtNoData.setText(getResources().getString(R.string.no_data_internet));
				txtNoData.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString(BUNDLE_EXTRA_SCHEDULE_ID, scheduleId);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Single vote: submits the contestant picked in the list.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_submit_vote && voteData != null) {
				Contestant selected = null;
				// Takes the contestant flagged as voted. If several are flagged the last one in
				// the list wins, and if none is flagged the pick-one toast is shown.
				for (Contestant contestant : voteData.getArrContestants()) {
					if (contestant != null && contestant.isVoted()) {
						selected = contestant;
					}
				}
				if (selected != null) {
					submitVote(selected);
				} else {
					Util.showToast(activity, getResources().getString(R.string.lounge_vote_select));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void submitVote(Contestant contestant) {
		try {
			// The token check runs before the network check, so a user without a token goes to
			// RegisterHome even when offline.
			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				activity.startActivity(intent);
			} else if (InternetConnectivity.isInternetConnected(activity)) {
				new VoteAsync().execute("SubmitVote", contestant.getId());
			} else {
				Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class VoteAsync extends AsyncTask<String, Void, String[]> {

		/**
		 * Written in doInBackground and read in onPostExecute of the same task, so each task
		 * carries its own result.
		 */
		VoteData voteDataAsync = null;
		boolean isVoteSubmitted = false;

		@Override
		protected void onPreExecute() {
			if (loaderVote != null)
				loaderVote.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			// result[0] echoes the action and result[1] the contestant id, for example
			// {"SubmitVote", "42"}. An unknown action leaves both null, and onPostExecute then
			// does nothing.
			String[] result = new String[2];
			try {
				if (params != null && params[0] != null) {
					if (params[0].equalsIgnoreCase("LoadVote")) {
						result[0] = "LoadVote";
						voteDataAsync = getVoteData(activity, scheduleId);
					} else if (params[0].equalsIgnoreCase("SubmitVote")) {
						result[0] = "SubmitVote";
						result[1] = params[1];
						isVoteSubmitted = submitContestantVote(activity, scheduleId, params[1]);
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
					if (result[0].equalsIgnoreCase("LoadVote")) {
						// A load that fails or returns no contestants keeps any earlier voteData
						// and shows the no-vote text.
						if (voteDataAsync != null && voteDataAsync.getArrContestants().size() > 0) {
							voteData = voteDataAsync;
							txtHeader.setText(voteData.getHeader());
							// The adapter gets the multi and voted flags once; after a single
							// vote, setVoted updates it in place.
							adapterVote = new VoteAdapter(activity, voteData.getArrContestants(), FragmentVote.this, voteData.isMultiVote(), voteData.isVoted(), imgWidthUser);
							lvContestants.setAdapter(adapterVote);
							lvContestants.setVisibility(View.VISIBLE);
							txtNoData.setVisibility(View.GONE);
							// only a single vote not cast yet is submitted with this button
							btnSubmitVote.setVisibility(voteData.isMultiVote() || voteData.isVoted() ? View.GONE : View.VISIBLE);
						} else {
							lvContestants.setVisibility(View.GONE);
							btnSubmitVote.setVisibility(View.GONE);
							txtNoData.setText(getResources().getString(R.string.lounge_txt_no_vote));
							txtNoData.setVisibility(View.VISIBLE);
						}
					} else if (result[0].equalsIgnoreCase("SubmitVote")) {
						if (isVoteSubmitted) {
							for (Contestant contestant : voteData.getArrContestants()) {
								// Matching is by id, so a submit for "42" marks only contestant
								// "42" as voted.
								if (contestant != null && contestant.getId().equals(result[1])) {
									contestant.setVoted(true);
								}
							}
							// A single vote closes the whole vote, so voteData, the adapter and
							// the button all switch to voted. A multi vote only marks the one
							// contestant.
							if (!voteData.isMultiVote()) {
								voteData.setVoted(true);
								adapterVote.setVoted(true);
								btnSubmitVote.setVisibility(View.GONE);
							}
							adapterVote.notifyDataSetChanged();
						} else {
							// A failed submit leaves the list and the button unchanged.
							Util.showToast(activity, getResources().getString(R.string.lounge_vote_failed));
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// Runs in finally so the loader hides even when updating the views throws.
				if (loaderVote != null)
					loaderVote.setVisibility(View.GONE);
			}
		}
	}

	// get the voting of a schedule from server
	private static VoteData getVoteData(Context context, String scheduleId) {
		VoteData voteData = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				// Without a real token a dummy token is sent, so the vote still loads when no user
				// is signed in.
				userToken = Util.getUserDummyTokenNew(context);
			}
			String url = "https://api.chatroom.example/web_api/api_vote.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=1" + "&scheduleid=" + scheduleId;
			Log.e(TAG, "Get Vote URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Vote Response: " + strResponse);

			if (!Util.isEmptyString(strResponse)) {
				// Everything sits under the response's "data" object, and the flags are read as
				// strings and turned into booleans.
				JSONObject jsonVote = new JSONObject(strResponse).getJSONObject("data");
				voteData = new VoteData();
				voteData.setSchedueleId(scheduleId);
				voteData.setHeader(Util.getDisplayString(Util.getJsonString(jsonVote, "Header")));
				voteData.setVoted(Util.getBoolFromStr(Util.getJsonString(jsonVote, "IsVoted")));
				voteData.setMultiVote(Util.getBoolFromStr(Util.getJsonString(jsonVote, "IsMultiVote")));
				// voteData is already set if this throws on a missing array. The caller then gets
				// the header and flags with no contestants, which the page shows as no vote.
				JSONArray jsonArrContestants = jsonVote.getJSONArray("Contestants");
				for (int i = 0; i < jsonArrContestants.length(); i++) {
					JSONObject jsonContestant = jsonArrContestants.getJSONObject(i);
					voteData.getArrContestants().add(new Contestant(Util.getJsonString(jsonContestant, "ContestantId"),
							Util.getDisplayString(Util.getJsonString(jsonContestant, "Name")), Util.getJsonString(jsonContestant, "Image"),
							Util.getBoolFromStr(Util.getJsonString(jsonContestant, "IsVoted"))));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return voteData;
	}

	private static boolean submitContestantVote(Context context, String scheduleId, String contestantId) {
		boolean result = false;
		try {
			// There is no dummy fallback here; submitVote sends users without a token to
			// registration before this is called.
			String userToken = Util.getUserTokenNew(context);
			String url = "https://api.chatroom.example/web_api/api_activity.aspx?key=YOUR_API_KEY" + "&actid=6" + "&token=" + userToken
					+ "&scheduleid=" + scheduleId + "&contestantid=" + contestantId;
			Log.e(TAG, "Submit Vote URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit Vote Response: " + strResponse);

			JSONObject jsonObj = new JSONObject(strResponse);
			// A response without a "success" object, or one that is not JSON, throws, and the
			// catch leaves the result false.
			if (jsonObj.getJSONObject("success") != null) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
}
