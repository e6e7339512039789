/*
 * Shows a two-option quiz from a RoomQuiz in a dialog with no title bar and reports the result to
 * a DialogActivities callback. newInstance puts only the header into the arguments Bundle and
 * keeps the quiz and the callback in plain fields, so only a fragment built by newInstance has
 * them. Checking a radio button records answerId, and the submit button passes it on. Submit sets
 * isSubmit before the dialog is destroyed, so onDestroy does not also report 0.
 */
package com.synoto.icouch.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoto.icouch.bean.RoomQuiz;
import com.synoto.icouch.interfaces.DialogActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.quadator.app.R;

/**
 * Two-option quiz dialog. It reports the chosen answer (1 or 2) through
 * dialogActivities.submitQuiz, or 0 if it is closed without a submit (not when it rotates).
 */
public final class DialogRoomQuiz extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "DialogRoomQuiz::";
	private FragmentActivity activity;
	private DialogActivities dialogActivities;

	private RoomQuiz roomQuiz;
	private String header = "";
	/**
	 * Holds 0 until an option is checked, then 1 or 2; onClick refuses to submit while it is still
	 * 0.
	 */
	private int answerId = 0;
	/**
	 * Becomes true only after submitQuiz has been called with a real answer; onDestroy reads it to
	 * decide whether to send the skip value 0.
	 */
	private boolean isSubmit = false;

	// newInstance constructor for creating fragment with arguments

	public static DialogRoomQuiz newInstance(String header,
			RoomQuiz roomQuiz, DialogActivities dialogActivities) {
		Log.e(TAG,"newInstance called");
		DialogRoomQuiz fragment = new DialogRoomQuiz();
		Bundle args = new Bundle();
		args.putString("Header", header);
		fragment.setArguments(args);
		// The quiz and callback are not put in the Bundle, so after the system recreates the
		// fragment both are null, which is the case onCreate checks for.
		fragment.roomQuiz = roomQuiz;
		fragment.dialogActivities = dialogActivities;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG,"onCreate called");
		Bundle args = getArguments();
		if (args != null) {
			header = args.getString("Header");

		}
		// Theme 0 keeps the default dialog theme and removes only the title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// A dialog the system recreates has lost its quiz and callback; the chat room asks again.
		if (savedInstanceState != null && roomQuiz == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.dialog_room_quiz, container, false);
		// Any exception while filling the views, such as a null roomQuiz, is logged and the
		// inflated view is still returned.
		try {
			activity = getActivity();
			// Outside touches do not close the dialog, so it closes only through submit or a
			// cancel such as back, and a cancel leaves isSubmit false.
			getDialog().setCanceledOnTouchOutside(false);
			Typeface typeface = CustomFont.get(activity);
			TextView txtView = (TextView) view.findViewById(R.id.txt_header);
			txtView.setTypeface(typeface);
			txtView.setText(header);

			txtView = (TextView) view.findViewById(R.id.txt_question);
			txtView.setTypeface(typeface);
			txtView.setText(roomQuiz.getQuestion());

			txtView = (TextView) view.findViewById(R.id.txt_question);
			txtView.setTypeface(typeface);
			txtView.setText(roomQuiz.getQuestion());

			RadioButton rb = (RadioButton) view.findViewById(R.id.rb_option_1);
			rb.setText(roomQuiz.getOption1());
			rb.setTypeface(typeface);
		
			rb = (RadioButton) view.findViewById(R.id.rb_option_2);
			rb.setText(roomQuiz.getOption2());
			rb.setTypeface(typeface);

			Button btn = (Button) view.findViewById(R.id.btn_submit);
			btn.setTypeface(typeface);
			btn.setOnClickListener(this);
			RadioGroup rgQuiz = (RadioGroup) view.findViewById(R.id.rg_quiz);
			rgQuiz.setOnCheckedChangeListener(this);
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG,"onActivityCreated called");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG,"onSaveInstance called");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try{
		// Any other checkedId leaves answerId unchanged.
		if (checkedId == R.id.rb_option_1) {
			Log.e(TAG, "1 selected");
			answerId = 1;
		} else if (checkedId == R.id.rb_option_2) {
			Log.e(TAG, "2 selected");
			answerId  = 2;
		} 
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_submit:
				// A value of 0 means nothing is checked yet, so a toast asks for an option and the
				// dialog stays open.
				if (answerId <= 0) {
					Util.showToast(activity,"Plz select an option");
				} else {
					dialogActivities.submitQuiz(answerId);
					// The flag is set before the dismiss, so the onDestroy that follows sends
					// nothing more. For example, checking option 2 and submitting calls
					// submitQuiz(2) once and never calls submitQuiz(0).
					isSubmit = true;
					getDialog().dismiss();
					FlurryAgent.logEvent("Room Quiz Submit Click");
				}

				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every exit other than a successful submit sends 0 and logs the skip, except a recreated
		// dialog without a callback and a rotating one; the recreated chat room asks again.
		if (!isSubmit && dialogActivities != null && !getActivity().isChangingConfigurations()){
		dialogActivities.submitQuiz(0);
		FlurryAgent.logEvent("Room Quiz Skipped");
		}
	}
}
