/*
 * Shows one quiz or poll from a push as a dialog with four radio options. The question passed in
 * shows first. QuizAsync then fetches the full quiz, and showQuiz fills the options and checks an
 * answer already given. Submitting maps the checked button to a number from 1 to 4 and sends it
 * through the same task type. The reply decides whether a toast and close follow or the dialog
 * stays open. A close or cancel ends the host activity too.
 */
package com.synoto.icouch.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.quadator.app.R;

/**
 * The quiz (type 1) or poll (type 2) of a push notification: loads it from the server, shows its
 * options and sends the chosen one. Closing it closes the transparent page that hosts it.
 */
public final class DialogFragmentQuiz extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "DialogFragmentQuiz::";
	private FragmentActivity activity;

	/**
	 * These are filled from the arguments in onCreate. The passed question shows until the server
	 * copy arrives, and an empty header falls back to the poll or quiz title.
	 */
	private String quizId = "", scheduleId = "", question = "", header = "";
	private int quizType = 0;
	/**
	 * Written on the background thread by QuizAsync and read in onPostExecute. It stays null until
	 * a fetch succeeds, and also when the fetch fails.
	 */
	private Quiz quiz = null;

	private TextView txtQuestion;
	private RadioGroup rgQuiz;
	/**
	 * Index i holds option i+1, which is how the checked button becomes the answer number that is
	 * sent.
	 */
	private RadioButton[] rbOptions = new RadioButton[4];
	private Button btnSubmit;
	private ProgressBar loader;

	/**
	 * All inputs go into the arguments bundle so they survive recreation; onCreate reads them back
	 * under the same keys.
	 */
	public static DialogFragmentQuiz newInstance(String quizId, String scheduleId, String question, int quizType, String header) {
		DialogFragmentQuiz fragment = new DialogFragmentQuiz();
		Bundle args = new Bundle();
		args.putString("QuizId", quizId);
		args.putString("ScheduleId", scheduleId);
		args.putString("Question", question);
		args.putInt("QuizType", quizType);
		args.putString("Header", header);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the empty defaults and type 0 stay, and type 0 leads to the quiz
		// title.
		if (args != null) {
			quizId = args.getString("QuizId");
			scheduleId = args.getString("ScheduleId");
			question = args.getString("Question");
			quizType = args.getInt("QuizType");
			header = args.getString("Header");
		}
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_quiz, container, false);
		try {
			activity = getActivity();
			Typeface typeface = CustomFont.get(activity);
			TextView txtHeader = (TextView) view.findViewById(R.id.txt_quiz_header);
			txtHeader.setTypeface(typeface);
			// Without a header the kind of question is the title.
			if (Util.isEmptyString(header)) {
				header = getResources().getString(quizType == 2 ? R.string.txt_push_poll : R.string.txt_push_quiz);
			}
			txtHeader.setText(header);
			txtQuestion = (TextView) view.findViewById(R.id.txt_quiz_question);
			txtQuestion.setTypeface(typeface);
			txtQuestion.setText(question);
			rgQuiz = (RadioGroup) view.findViewById(R.id.rg_quiz_options);
			rbOptions[0] = (RadioButton) view.findViewById(R.id.rb_quiz_option_1);
			rbOptions[1] = (RadioButton) view.findViewById(R.id.rb_quiz_option_2);
			rbOptions[2] = (RadioButton) view.findViewById(R.id.rb_quiz_option_3);
			rbOptions[3] = (RadioButton) view.findViewById(R.id.rb_quiz_option_4);
			loader = (ProgressBar) view.findViewById(R.id.pb_quiz);
			btnSubmit = (Button) view.findViewById(R.id.btn_quiz_submit);
			btnSubmit.setTypeface(typeface);
			btnSubmit.setOnClickListener(this);
			view.findViewById(R.id.btn_quiz_close).setOnClickListener(this);

			// The fetch starts as soon as the view exists; when offline only a toast shows and the
			// question text from the arguments remains.
			if (InternetConnectivity.isInternetConnected(activity)) {
				new QuizAsync().execute("getQuiz");
			} else {
				Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	private void showQuiz() {
		txtQuestion.setText(quiz.getQuestion());
		String[] options = { quiz.getOpt1(), quiz.getOpt2(), quiz.getOpt3(), quiz.getOpt4() };
		for (int i = 0; i < options.length; i++) {
			// A poll or quiz may have fewer than four options.
			rbOptions[i].setText(options[i]);
			rbOptions[i].setVisibility(Util.isEmptyString(options[i]) ? View.GONE : View.VISIBLE);
		}
		// An answer given before (1-4) shows checked, and cannot be sent again.
		if (quiz.isSubmit() && quiz.getAnswer() > 0) {
			rbOptions[quiz.getAnswer() - 1].setChecked(true);
			btnSubmit.setVisibility(View.GONE);
		} else {
			btnSubmit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_quiz_submit:
				// Compares each button's id with the group's checked id. If none is checked,
				// nothing matches and answerId stays 0, which the next check turns into the
				// pick-an-option toast. With the third button checked, answerId is 3.
				int answerId = 0;
				for (int i = 0; i < rbOptions.length; i++) {
					if (rbOptions[i].getId() == rgQuiz.getCheckedRadioButtonId()) {
						answerId = i + 1;
					}
				}
				if (answerId <= 0) {
					Util.showToast(activity, getResources().getString(R.string.txt_push_quiz_no_option));
				} else if (InternetConnectivity.isInternetConnected(activity)) {
					// The answer number travels as a string in the task's second parameter.
					new QuizAsync().execute("submit", answerId + "");
					FlurryAgent.logEvent("PopupNotification Quiz Submit Click");
				} else {
					Util.showToastNoInternet(activity);
				}
				break;
			case R.id.btn_quiz_close:
				close();
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		activity.finish();
	}

	private void close() {
		dismiss();
		activity.finish();
	}

	/**
	 * One task type serves both calls. params[0] names the action (getQuiz, or submit with the
	 * answer in params[1]), and the same name comes back in result[0] so onPostExecute knows which
	 * reply it has.
	 */
	private class QuizAsync extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			loader.setVisibility(View.VISIBLE);
			// Submit stays disabled while any call runs, so a second submit cannot start beside
			// it.
			btnSubmit.setEnabled(false);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			try {
				result[0] = params[0];
				if (params[0].equalsIgnoreCase("getQuiz")) {
					quiz = ChatRoomApi.getQuiz(activity, scheduleId, quizId);
				} else if (params[0].equalsIgnoreCase("submit")) {
					// result[1] is "1" for an accepted answer and "0" otherwise; it stays null for
					// getQuiz or when the call threw.
					result[1] = ChatRoomApi.submitQuizAnswer(activity, scheduleId, quizId, params[1]) ? "1" : "0";
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				loader.setVisibility(View.GONE);
				btnSubmit.setEnabled(true);
				// A fetch that threw still returns its action name with quiz left null, so the
				// not-found text shows and submit is hidden.
				if (result[0].equalsIgnoreCase("getQuiz")) {
					if (quiz != null) {
						showQuiz();
					} else {
						txtQuestion.setText(getResources().getString(R.string.txt_push_quiz_not_found));
						btnSubmit.setVisibility(View.GONE);
					}
				} else if ("1".equals(result[1])) {
					Util.showToast(activity, getResources().getString(R.string.txt_push_quiz_submitted));
					close();
				} else {
					Util.showToast(activity, getResources().getString(R.string.txt_push_quiz_submit_failed));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}
}
