/*
 * Runs at launch: it fetches the program list over the network on a background task, lets
 * ProgramApi parse it (which also writes app settings into prefs), replaces the local program
 * table with the result and then opens AppHome with the list. When the extra isProgStart is set,
 * the first program whose chat is running opens on top of AppHome. Without a connection or a
 * usable answer it stays on the screen with a no-data message.
 */
package com.quadator.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The launcher. Loads the store data (programs, app settings into prefs), keeps the programs in
 * the local database and opens AppHome with them. With the extra isProgStart (the live chat popup's
 * "chat now"), the program whose chat is running opens on top of AppHome.
 */
public class SplashScreen extends TrackedActivity {

	private static final String TAG = "SplashScreen::";
	/**
	 * False unless the starting intent carries the isProgStart extra as true.
	 */
	private boolean isProgStart = false;
	private ProgressBar loader;
	private TextView txtNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		try {
			loader = (ProgressBar) findViewById(R.id.pb_splash);
			txtNoData = (TextView) findViewById(R.id.txt_no_data_splash);

			Bundle extras = getIntent().getExtras();
			if (extras != null)
				isProgStart = extras.getBoolean("isProgStart", false);

			// Offline, no request is made and the screen stays with the no-data message.
			if (InternetConnectivity.isInternetConnected(this))
				new LoadStoreAsync().execute();
			else
				showNoData();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void showNoData() {
		loader.setVisibility(View.GONE);
		txtNoData.setText(getResources().getString(R.string.no_data_internet));
		Util.showToastNoInternet(this);
	}

	private class LoadStoreAsync extends AsyncTask<Void, Void, ArrayList<Program>> {

		@Override
		protected ArrayList<Program> doInBackground(Void... params) {
			ArrayList<Program> arrProgData = null;
			try {
				String userToken = Util.getUserTokenNew(SplashScreen.this);
				if (Util.isEmptyString(userToken)) {
					// Without a signed-in user the request carries -1 in place of a token.
					userToken = "-1";
				}

				String url = "https://service.example/web_api/api_program.aspx?key=YOUR_API_KEY&token=" + userToken
						+ "&actid=20";
				Log.e(TAG, "Get Store Data URL: " + url.replace("token=" + userToken, "token=***"));

				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Get Store Data Response: " + strResponse);

				if (!Util.isEmptyString(strResponse)) {
					// Parsing happens before the database is touched, so an answer that fails to
					// parse leaves the stored programs as they were.
					arrProgData = ProgramApi.parseStoreData(SplashScreen.this, new JSONObject(strResponse));

					// The local copy answers the search and the look-ups by program id.
					ProgDataSource progDataSource = new ProgDataSource(SplashScreen.this);
					progDataSource.open();
					// Delete and add together replace the whole table with the new list, not merge
					// into it.
					progDataSource.deleteAllPrograms();
					progDataSource.addAllPrograms(arrProgData);
					progDataSource.close();
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			// Null when the answer is empty or an exception occurs before parsing completes; a
			// failure in the database step still returns the parsed list.
			return arrProgData;
		}

		@Override
		protected void onPostExecute(ArrayList<Program> arrProgData) {
			try {
				// No list means no next screen: the splash stays open with the no-data message.
				if (arrProgData == null) {
					showNoData();
					return;
				}

				Intent intentAppHome = new Intent(SplashScreen.this, AppHome.class);
				intentAppHome.putParcelableArrayListExtra("arrProgData", arrProgData);

				Program progLive = isProgStart ? getLiveProgram(arrProgData) : null;
				if (progLive != null) {
					Intent intentProgHome = new Intent(SplashScreen.this, ProgHome.class);
					intentProgHome.putExtra("com.quadator.app.ChildData", progLive);
					// Both activities start as one stack, so Back from the program screen goes to
					// AppHome instead of leaving the app.
					startActivities(new Intent[] { intentAppHome, intentProgHome });
				} else
					startActivity(intentAppHome);

				// Finishing keeps the splash out of the back stack.
				finish();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * The first program (not an ad slot) whose chat is running now, or null.
	 */
	private Program getLiveProgram(ArrayList<Program> arrProgData) {
		for (Program prog : arrProgData) {
			// Programs with an ad banner type above 0 are skipped; list order decides which
			// running chat wins.
			if (prog.getAdBannerType() <= 0
					&& Util.isChatRunning(prog.getStartTimeChat(), prog.getEndTimeChat(), ""))
				return prog;
		}
		return null;
	}
}
