/*
 * Collects a typed message and sends it to the server in the background, then reports the outcome
 * with a toast. onCreateView binds the views and registers the fragment as the button's click
 * listener. onClick checks the text and connectivity before starting FeedbackAsync. The task shows
 * the loader, posts the message off the UI thread and hides the loader when done. The fields set
 * in onCreateView (activity, editFeedback, loader) are the state that onClick and the task rely
 * on, so a click works only after the view has been created.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

/**
 * The contact form of ContactUsPage: the user's message goes to the server as feedback
 * (UserHomeApi.setUserFeedback).
 */
public class FragmentContactUs extends Fragment implements View.OnClickListener {

	private final static String TAG = "FragmentContactUs";

	private FragmentActivity activity;
	private Typeface typeface;
	private EditText editFeedback;
	private FrameLayout loader;
	/**
	 * Passed as the task's first parameter and echoed back in result[0], so onPostExecute reacts
	 * only when doInBackground recognised the action.
	 */
	private final String ASYNC_SET_FEEDBACK = "setUserFeedback";

	public static FragmentContactUs newInstance() {
		return new FragmentContactUs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
		try {
			activity = getActivity();
			typeface = CustomFont.get(activity);

			TextView txt = (TextView) rootView.findViewById(R.id.txt_contact_us);
			txt.setTypeface(typeface);

			editFeedback = (EditText) rootView.findViewById(R.id.edit_feedback);
			editFeedback.setTypeface(typeface);

			Button btnSend = (Button) rootView.findViewById(R.id.btn_send_feedback);
			btnSend.setTypeface(typeface);
			btnSend.setOnClickListener(this);

			loader = (FrameLayout) rootView.findViewById(R.id.loader_contact_us);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.btn_send_feedback:
					// Trimming makes a whitespace-only message count as empty, e.g. "   " becomes
					// "" and only the prompt toast is shown.
					String strFeedback = editFeedback.getText().toString().trim();
					if (Util.isEmptyString(strFeedback)) {
						Util.showToast(activity, "Please write your message");
					} else if (InternetConnectivity.isInternetConnected(activity)) {
						// Parameter order matters: doInBackground reads the action tag from
						// params[0] and the message from params[1].
						new FeedbackAsync().execute(ASYNC_SET_FEEDBACK, strFeedback);
					} else {
						Util.showToastNoInternet(activity);
					}
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	//======================================== FeedbackAsync ========================================
	private class FeedbackAsync extends AsyncTask<String, Void, String[]> {

		/**
		 * Written in doInBackground and read in onPostExecute; it stays false if the call throws,
		 * which leads to the failure toast.
		 */
		boolean isSaved = false;

		@Override
		protected void onPreExecute() {
			loader.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] objResult = new String[2];
			try {
				if (params != null && params[0].equalsIgnoreCase(ASYNC_SET_FEEDBACK)) {
					// The tag is stored before the server call, so an exception from
					// setUserFeedback still reaches onPostExecute as a recognised but unsaved
					// result.
					objResult[0] = ASYNC_SET_FEEDBACK;
					isSaved = UserHomeApi.setUserFeedback(activity, params[1]);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return objResult;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null && result[0].equalsIgnoreCase(ASYNC_SET_FEEDBACK)) {
					if (isSaved) {
						Util.showToast(activity, "Your feedback is submitted successfully");
						// The field is cleared only on success, so after a failure the user can
						// resend the same text.
						editFeedback.setText("");
					} else {
						Util.showToast(activity, "Oops! there was some issue. Plz try again.");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// The loader is hidden in finally so it disappears even when no toast is shown or
				// the toast throws.
				loader.setVisibility(View.GONE);
			}
		}
	}
}
