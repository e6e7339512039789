/*
 * Loads the leaderboard once per view creation and shows it as a list, or shows a no-data text.
 * onCreateView binds the views. onActivityCreated starts LoadAsync, which builds the request URL
 * from the stored user token and fetches the JSON off the UI thread. It turns that JSON into
 * LeaderboardRow objects whose first element carries the column titles. numCols is written in the
 * background step and read in onPostExecute to size the adapter, so the two steps share that
 * field. arrLeaderboard is the list handed to the adapter.
 */
package com.synoto.icouch.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.adapter.LeaderboardAdapter;
import com.synoto.icouch.bean.LeaderboardRow;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The leaderboard of LeaderboardPage. The server names the columns ("header", one to four) and
 * sends the rows ("data": Col1..Col4, IsMine); the column titles are shown as the first row.
 */
public class FragmentLeaderboard extends Fragment {

	private final static String TAG = "FragmentLeaderboard";

	private FragmentActivity activity;
	private Typeface typeface;
	private ListView lvLeaderboard;
	private TextView txtNoData;
	private FrameLayout loader;
	/**
	 * Refilled in place on each successful load rather than replaced, so the adapter always holds
	 * this same list object.
	 */
	private ArrayList<LeaderboardRow> arrLeaderboard = new ArrayList<LeaderboardRow>();
	/**
	 * Number of header titles; it is set only when "data" has rows, and it tells the adapter how
	 * many columns to show.
	 */
	private int numCols;

	public static FragmentLeaderboard newInstance() {
		return new FragmentLeaderboard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
		try {
			activity = getActivity();
			typeface = CustomFont.get(activity);

			lvLeaderboard = (ListView) rootView.findViewById(R.id.lv_leaderboard);
			loader = (FrameLayout) rootView.findViewById(R.id.loader_leaderboard);
			txtNoData = (TextView) rootView.findViewById(R.id.txt_no_leaderboard);
			txtNoData.setTypeface(typeface);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Started here because onActivityCreated runs after onCreateView, so loader and the
			// list view are already bound when onPreExecute runs.
			new LoadAsync().execute();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	//======================================== LoadAsync ========================================
	class LoadAsync extends AsyncTask<Void, Void, ArrayList<LeaderboardRow>> {

		@Override
		protected void onPreExecute() {
			loader.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<LeaderboardRow> doInBackground(Void... params) {
			// Stays empty on a failed request, an empty response or a parse error, which makes
			// onPostExecute show the no-data text.
			ArrayList<LeaderboardRow> arrRows = new ArrayList<LeaderboardRow>();
			try {
				String userToken = Util.getUserTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					// An empty token is replaced with "-1", so the token parameter always carries
					// a value.
					userToken = "-1";
				}
				String url = "https://backend.example/web_api/api_leaderboard.aspx?key=YOUR_API_KEY" + "&actid=1" + "&token=" + userToken;
				// The token is masked in the logged URL; the other query parameters are logged as
				// they are.
				Log.e(TAG, "Get Leaderboard URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Get Leaderboard Response: " + strResponse);

				if (!Util.isEmptyString(strResponse)) {
					JSONObject jsonRes = new JSONObject(strResponse);
					JSONArray jsonHeader = jsonRes.getJSONArray("header");
					JSONArray jsonRows = jsonRes.getJSONArray("data");
					// An empty "data" array adds no rows at all, not even the header, so the user
					// sees the no-data text rather than titles alone.
					if (jsonRows.length() > 0) {
						numCols = jsonHeader.length();
						// optString returns "" for a missing index. For example, a header of
						// ["Rank","Name","Score"] gives numCols 3 and a fourth title of "". The
						// header row is never marked as the user's own.
						arrRows.add(new LeaderboardRow(jsonHeader.optString(0), jsonHeader.optString(1),
								jsonHeader.optString(2), jsonHeader.optString(3), false));
						for (int i = 0; i < jsonRows.length(); i++) {
							JSONObject jsonRow = jsonRows.getJSONObject(i);
							// If a later row fails to parse, the exception is caught and the rows
							// added so far are still returned and shown.
							arrRows.add(new LeaderboardRow(Util.getValidString(Util.getJsonString(jsonRow, "Col1")),
									Util.getValidString(Util.getJsonString(jsonRow, "Col2")),
									Util.getValidString(Util.getJsonString(jsonRow, "Col3")),
									Util.getValidString(Util.getJsonString(jsonRow, "Col4")),
									Util.getBoolFromStr(Util.getJsonString(jsonRow, "IsMine"))));
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return arrRows;
		}

		@Override
		protected void onPostExecute(ArrayList<LeaderboardRow> arrRows) {
			try {
				// A non-empty list always holds the header row plus at least one data row.
				if (arrRows.size() > 0) {
					arrLeaderboard.clear();
					arrLeaderboard.addAll(arrRows);
					// The adapter is made here because its column count is fixed when it is created.
					lvLeaderboard.setAdapter(new LeaderboardAdapter(activity, arrLeaderboard, numCols));
					lvLeaderboard.setVisibility(View.VISIBLE);
					txtNoData.setVisibility(View.GONE);
				} else {
					lvLeaderboard.setVisibility(View.GONE);
					txtNoData.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loader.setVisibility(View.GONE);
			}
		}
	}
}
