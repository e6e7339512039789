/*
 * Binds each Quiz item to a list row with up to four radio options, a submit button and a results
 * panel. getView inflates a row only when none is recycled and caches its child views in a
 * ViewHolder stored as the row's tag. Each bind then sets which options show, the submit handler,
 * the question, author and time text, and a results or waiting state chosen by the item's
 * submitted flag, type and result flag. Submitting stores the checked option on the Quiz and
 * passes it to the QuizActivities callback. When a user token exists and a preference flag is on,
 * a tracking event is also pushed through NorvoNiaAPI. Typefaces and result labels are loaded once
 * in the constructor and reused for every row.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.interfaces.QuizActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;
import com.norvonia.android.sdk.NorvoNiaAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuizAdapter extends ArrayAdapter<Quiz>{
	/**
	 * The same list is handed to the ArrayAdapter superclass, so getView's position indexes
	 * straight into it.
	 */
	private ArrayList<Quiz> arrQuiz;
	private Activity context;
	private QuizActivities quizActivitites;
	/**
	 * Value 1 shows the author line and labels tracking events "Lounge"; 2 and 3 only change the
	 * tracking label, and any other value leaves that label empty.
	 */
	private int listType;
	private Typeface tf,tfBold;
	private SharedPreferences sharedPref;
	private final String TAG = "QuizAdapter::";
	private List<View> arrRow=new ArrayList<View>();
	/**
	 * These start as empty strings, so if the constructor's resource lookups fail, rows show blank
	 * labels rather than null text.
	 */
	private String strResultPollOp1 = "", strResultPollOp2 = "", strResultPollOp3 = "", strResultPollOp4 = "";
	private String strResultQuizOp1 = "", strResultQuizOp2 = "";
	
	/**
	 * Program name and id are used only as properties of the tracking event.
	 */
	private String progName ="";
	private String progId ="";
	
	/**
	 * Fields are assigned before fonts, preferences and strings are loaded, so a failure in a
	 * later step keeps the list, callback and list type and leaves only the remaining fields at
	 * their defaults.
	 */
	public QuizAdapter(Activity context,QuizActivities quizActivitites,ArrayList<Quiz> arrQuiz, int listType, String progName, String progId) {
		super(context, R.layout.quiz_item, arrQuiz);
		try
		{
			this.quizActivitites=quizActivitites;
			this.arrQuiz=arrQuiz;
			this.context=context;
			this.listType=listType;
			this.progName = progName;
			this.progId = progId;
			tf = CustomFont.get(context);
			tfBold = CustomFont.getBold(context);
			// Read only when submit is clicked, to check the "isEventTrackingNorvonia" flag.
			this.sharedPref = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			this.strResultPollOp1 = context.getResources().getString(R.string.quiz_result_poll_op1);
			this.strResultPollOp2 = context.getResources().getString(R.string.quiz_result_poll_op2);
			this.strResultPollOp3 = context.getResources().getString(R.string.quiz_result_poll_op3);
			this.strResultPollOp4 = context.getResources().getString(R.string.quiz_result_poll_op4);
			this.strResultQuizOp1 = context.getResources().getString(R.string.quiz_result_quiz_op1);
			this.strResultQuizOp2 = context.getResources().getString(R.string.quiz_result_quiz_op2);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
 	}
	/**
	 * One holder is made per inflated row and kept as its tag, so a recycled row skips every
	 * findViewById lookup.
	 */
	static class ViewHolder {
		protected TextView txtTime,txtCreatedBy,txtQuestion,txtResultLabel,txtResultCount,txtResult1,txtResult2,txtResult3,txtResult4,
		txtResult5,txtResult6,txtResult7,txtResult8;
		protected RelativeLayout rlOptions,rlResult,rlResult1,rlResult2,rlResult3,rlResult4;
		protected FrameLayout flPbResults;
		protected RadioButton rbOption1,rbOption2,rbOption3,rbOption4;
		protected RadioGroup rgQuiz;
		protected Button btnSubmit;
		protected ProgressBar pbResult1,pbResult2,pbResult3,pbResult4;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		try {
			
			// A recycled row still holds the previous item's visibility, drawables and checked
			// state, which is why every branch below sets each of these explicitly.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView=inflater.inflate(R.layout.quiz_item, parent, false);
				// configure view holder
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.rlOptions = (RelativeLayout)rowView.findViewById(R.id.rl_options);
				viewHolder.rgQuiz=(RadioGroup)rowView.findViewById(R.id.rg_quiz);
				viewHolder.rbOption1=(RadioButton)rowView.findViewById(R.id.rb_option_1);
				viewHolder.rbOption1.setTypeface(tf);
				viewHolder.rlResult1 = (RelativeLayout)rowView.findViewById(R.id.rl_result_1);
				viewHolder.rbOption2=(RadioButton)rowView.findViewById(R.id.rb_option_2);
				viewHolder.rbOption2.setTypeface(tf);
				viewHolder.rlResult2 = (RelativeLayout)rowView.findViewById(R.id.rl_result_2);
				viewHolder.rbOption3=(RadioButton)rowView.findViewById(R.id.rb_option_3);
				viewHolder.rbOption3.setTypeface(tf);
				viewHolder.rlResult3 = (RelativeLayout)rowView.findViewById(R.id.rl_result_3);
				viewHolder.rbOption4=(RadioButton)rowView.findViewById(R.id.rb_option_4);
				viewHolder.rbOption4.setTypeface(tf);
				viewHolder.rlResult4 = (RelativeLayout)rowView.findViewById(R.id.rl_result_4);
				viewHolder.btnSubmit=(Button)rowView.findViewById(R.id.btn_submit);
				viewHolder.btnSubmit.setTypeface(tf);
				viewHolder.txtQuestion=(TextView)rowView.findViewById(R.id.txt_question);
				viewHolder.txtQuestion.setTypeface(tf);
				viewHolder.rlResult=(RelativeLayout)rowView.findViewById(R.id.rl_results);
				viewHolder.txtCreatedBy=(TextView)rowView.findViewById(R.id.txt_created_by);
				viewHolder.txtCreatedBy.setTypeface(tf);
				viewHolder.txtTime=(TextView)rowView.findViewById(R.id.txt_time);
				viewHolder.txtTime.setTypeface(tf);
				viewHolder.txtResultLabel=(TextView)rowView.findViewById(R.id.txt_results);
				viewHolder.txtResultLabel.setTypeface(tf);
				viewHolder.txtResultCount=(TextView)rowView.findViewById(R.id.txt_result_count);
				viewHolder.txtResultCount.setTypeface(tfBold);
				viewHolder.flPbResults=(FrameLayout)rowView.findViewById(R.id.fl_pb_results);
				viewHolder.txtResult1=(TextView)rowView.findViewById(R.id.txt_result_1);
				viewHolder.txtResult1.setTypeface(tf);
				viewHolder.txtResult2=(TextView)rowView.findViewById(R.id.txt_result_2);
				viewHolder.txtResult2.setTypeface(tf);
				viewHolder.txtResult3=(TextView)rowView.findViewById(R.id.txt_result_3);
				viewHolder.txtResult3.setTypeface(tf);
				viewHolder.txtResult4=(TextView)rowView.findViewById(R.id.txt_result_4);
				viewHolder.txtResult4.setTypeface(tf);
				viewHolder.txtResult5=(TextView)rowView.findViewById(R.id.txt_result_5);
				viewHolder.txtResult5.setTypeface(tf);
				viewHolder.txtResult6=(TextView)rowView.findViewById(R.id.txt_result_6);
				viewHolder.txtResult6.setTypeface(tf);
				viewHolder.txtResult7=(TextView)rowView.findViewById(R.id.txt_result_7);
				viewHolder.txtResult7.setTypeface(tf);
				viewHolder.txtResult8=(TextView)rowView.findViewById(R.id.txt_result_8);
				viewHolder.txtResult8.setTypeface(tf);
				viewHolder.pbResult1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
				viewHolder.pbResult2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
				viewHolder.pbResult3=(ProgressBar)rowView.findViewById(R.id.progressBar3);
				viewHolder.pbResult4=(ProgressBar)rowView.findViewById(R.id.progressBar4);
				rowView.setTag(viewHolder);
				// Each row view is kept once, when it is made; a recycled one is not added again.
				arrRow.add(rowView);
			} 
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			final Quiz quiz=arrQuiz.get(position);
			//Opt1
			if(Util.isEmptyString(quiz.getOpt1()))
			{
				holder.rbOption1.setVisibility(View.GONE);
				holder.rlResult1.setVisibility(View.GONE);
			}
			else
			{
				holder.rbOption1.setVisibility(View.VISIBLE);
				holder.rlResult1.setVisibility(View.VISIBLE);
			}
			//Opt2
			if(Util.isEmptyString(quiz.getOpt2()))
			{
				holder.rbOption2.setVisibility(View.GONE);
				holder.rlResult2.setVisibility(View.GONE);
			}
			else
			{
				holder.rbOption2.setVisibility(View.VISIBLE);
				holder.rlResult2.setVisibility(View.VISIBLE);
			}
			//Opt3
			if(Util.isEmptyString(quiz.getOpt3()))
			{
				holder.rbOption3.setVisibility(View.GONE);
				holder.rlResult3.setVisibility(View.GONE);
			}
			else
			{
				holder.rbOption3.setVisibility(View.VISIBLE);
				holder.rlResult3.setVisibility(View.VISIBLE);
			}
			//Opt4
			if(Util.isEmptyString(quiz.getOpt4()))
			{
				holder.rbOption4.setVisibility(View.GONE);
				holder.rlResult4.setVisibility(View.GONE);
			}
			else
			{
				holder.rbOption4.setVisibility(View.VISIBLE);
				holder.rlResult4.setVisibility(View.VISIBLE);
			}
			
			// The listener is replaced on every bind so it captures the current quiz and holder; a
			// recycled row never submits the item it showed before.
			holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(InternetConnectivity.isInternetConnected(context))
					{
						// With nothing checked the id is -1, no branch matches, and the quiz is
						// submitted with whatever answer it already held.
						final int rbSelected=holder.rgQuiz.getCheckedRadioButtonId();
						if(rbSelected==R.id.rb_option_1)
							quiz.setAnswer(1);
						else if(rbSelected==R.id.rb_option_2)
							quiz.setAnswer(2);
						else if(rbSelected==R.id.rb_option_3)
							quiz.setAnswer(3);
						else if(rbSelected==R.id.rb_option_4)
							quiz.setAnswer(4);
						
						if(quizActivitites!=null)
						{
							// The callback gets the clicked button and this row's loading frame;
							// tracking runs only after it, and only when a callback is set.
							quizActivitites.submitQuizAnswer(quiz,v,holder.flPbResults);
							// Tracking needs a non-empty user token and the preference flag, which
							// counts as false when the key is absent.
							if(!Util.isEmptyString(Util.getUserTokenNew(context)) && sharedPref.getBoolean("isEventTrackingNorvonia", false) )
							{
								//Track Event with wiz
								trackPollEventWIZ(quiz,progName,progId);
							}
						}
					}else{
						Util.showToastNoInternet(context);
					}
					
				}
			});
			holder.txtQuestion.setText(quiz.getQuestion());
			// The creator line shows only for list type 1 with a non-empty creator; every other
			// case hides it.
			if(listType==1)//lounge
			{
				if(!Util.isEmptyString(quiz.getCreatedBy()))
				{
					holder.txtCreatedBy.setVisibility(View.VISIBLE);
					holder.txtCreatedBy.setText(quiz.getCreatedBy());
				}
				else
					holder.txtCreatedBy.setVisibility(View.GONE);
			}
			else
				holder.txtCreatedBy.setVisibility(View.GONE);
			
			if(!Util.isEmptyString(quiz.getTime()) )
			 {
				holder.txtTime.setVisibility(View.VISIBLE);
				// Formatted with the pattern day, short month name, then 12-hour time with an
				// AM/PM marker.
				holder.txtTime.setText(Util.getDisplayStringFromDate(quiz.getTime(),"dd MMM, hh:mma"));
			 }
			 else
				 holder.txtTime.setVisibility(View.GONE);
			
			// Three row states follow: submitted with a result (percentages), submitted without a
			// result (loading frame), and not submitted (submit button, no results).
			if(quiz.isSubmit())
			{
				holder.btnSubmit.setVisibility(View.GONE);
				holder.rlResult.setVisibility(View.VISIBLE);
				// Type 1 is a quiz with one correct answer, type 2 a poll with four vote counts.
				if(quiz.getType() == 1){//1-Quiz 2-poll
					if(quiz.isResult())
					{
						Log.e(TAG,quiz.getId()+"- Quiz correct answer: "+quiz.getCorrectAnswer());
						// The tick goes on exactly one option and the other drawables are cleared;
						// a correct answer outside 1 to 4 matches no branch and leaves the
						// previous drawables in place.
						if(quiz.getCorrectAnswer()==1)
						{
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}else if(quiz.getCorrectAnswer()==2){
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}else if(quiz.getCorrectAnswer()==3){
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}else if(quiz.getCorrectAnswer()==4){
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
						}
						// The cross is applied after the tick pass, so it replaces the cleared
						// drawable on the user's option. For example, answer 3 with correct answer
						// 1 gives a tick on option 1 and a cross on option 3.
						if(!(quiz.getAnswer()==quiz.getCorrectAnswer())){
							if(quiz.getAnswer()==1)
								holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
							else if(quiz.getAnswer()==2)
								holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
							else if(quiz.getAnswer()==3)
								holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
							else if(quiz.getAnswer()==4)
								holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
						}
						// A quiz result always shows two result rows, overriding the per-option
						// visibility set earlier for rows 3 and 4.
						holder.flPbResults.setVisibility(View.GONE);
						holder.rlResult.setVisibility(View.VISIBLE);
						holder.rlResult1.setVisibility(View.VISIBLE);
						holder.rlResult2.setVisibility(View.VISIBLE);
						holder.rlResult3.setVisibility(View.GONE);
						holder.rlResult4.setVisibility(View.GONE);
						holder.txtResultCount.setText(""+quiz.getSubmitCount());
						// Labels go in the odd-numbered text views and values in the even ones;
						// quiz results read votes indices 1 and 2, never index 0.
						holder.txtResult1.setText(strResultQuizOp1);
						holder.txtResult3.setText( strResultQuizOp2);
						holder.txtResult2.setText(quiz.getvotes()[1]+"%");
						holder.txtResult4.setText(quiz.getvotes()[2]+"%");
						// Both bars share the sum as their maximum. For example, votes[1]=30 and
						// votes[2]=70 give a maximum of 100 with bars at 30 and 70.
						holder.pbResult1.setMax((quiz.getvotes()[1]+quiz.getvotes()[2]));
						holder.pbResult1.setProgress(quiz.getvotes()[1]);
						holder.pbResult2.setMax((quiz.getvotes()[1]+quiz.getvotes()[2]));
						holder.pbResult2.setProgress(quiz.getvotes()[2]);
					}
					else
					{
						// Submitted but no result yet: marks are cleared and the loading frame
						// replaces the results panel.
						holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.flPbResults.setVisibility(View.VISIBLE);
						holder.rlResult.setVisibility(View.GONE);
					}
				}else if(quiz.getType() == 2){
					// Polls never show tick or cross marks, so all four drawables are cleared
					// before either result state.
					holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if (quiz.isResult()) {
						holder.txtResult1.setText(strResultPollOp1);
						holder.txtResult3.setText( strResultPollOp2);
						holder.txtResult5.setText( strResultPollOp3);
						holder.txtResult7.setText( strResultPollOp4);
						
						// Poll result rows keep the visibility set from option text, so an empty
						// option hides its count too.
						holder.txtResultCount.setText(""+quiz.getSubmitCount());
						holder.txtResult2.setText(quiz.getvotes()[0]+"%");
						holder.txtResult4.setText(quiz.getvotes()[1]+"%");
						holder.txtResult6.setText(quiz.getvotes()[2]+"%");
						holder.txtResult8.setText(quiz.getvotes()[3]+"%");
						// Each bar's maximum is the total of all four counts. For example, votes
						// 10, 20, 30 and 40 give a maximum of 100 and bars at 10, 20, 30 and 40.
						holder.pbResult1.setMax((quiz.getvotes()[0]+quiz.getvotes()[1]+quiz.getvotes()[2]+quiz.getvotes()[3]));
						holder.pbResult1.setProgress(quiz.getvotes()[0]);
						holder.pbResult2.setMax((quiz.getvotes()[0]+quiz.getvotes()[1]+quiz.getvotes()[2]+quiz.getvotes()[3]));
						holder.pbResult2.setProgress(quiz.getvotes()[1]);
						holder.pbResult3.setMax((quiz.getvotes()[0]+quiz.getvotes()[1]+quiz.getvotes()[2]+quiz.getvotes()[3]));
						holder.pbResult3.setProgress(quiz.getvotes()[2]);
						holder.pbResult4.setMax((quiz.getvotes()[0]+quiz.getvotes()[1]+quiz.getvotes()[2]+quiz.getvotes()[3]));
						holder.pbResult4.setProgress(quiz.getvotes()[3]);
						holder.rlResult.setVisibility(View.VISIBLE);
						holder.flPbResults.setVisibility(View.GONE);
					}else{
						holder.rlResult.setVisibility(View.GONE);
						holder.flPbResults.setVisibility(View.VISIBLE);
					}
				}else{
					// A submitted item of any other type shows neither results nor the loading
					// frame, and its submit button stays hidden.
					holder.rlResult.setVisibility(View.GONE);
					holder.flPbResults.setVisibility(View.GONE);
					holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}else{
				// An unsubmitted row must restore the submit button, because a recycled row may
				// come from a submitted item that hid it.
				holder.btnSubmit.setVisibility(View.VISIBLE);
				holder.rlResult.setVisibility(View.GONE);
				holder.flPbResults.setVisibility(View.GONE);
				holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			//Disable option if submitted
			holder.rbOption1.setEnabled(!quiz.isSubmit());
			holder.rbOption2.setEnabled(!quiz.isSubmit());
			holder.rbOption3.setEnabled(!quiz.isSubmit());
			holder.rbOption4.setEnabled(!quiz.isSubmit());
			
			// Option text is set even for hidden options; visibility was already decided from the
			// same text.
			holder.rbOption1.setText(quiz.getOpt1());
			holder.rbOption2.setText(quiz.getOpt2());
			holder.rbOption3.setText(quiz.getOpt3());
			holder.rbOption4.setText(quiz.getOpt4());

			// The group is cleared before a stored answer is checked, so no earlier selection
			// survives; an answer outside 1 to 4 leaves nothing checked.
			if(quiz.getAnswer()==1){
				holder.rgQuiz.clearCheck();
				holder.rbOption1.setChecked(true);
			}else if(quiz.getAnswer()==2){
				holder.rgQuiz.clearCheck();
				holder.rbOption2.setChecked(true);
			}else if(quiz.getAnswer()==3){
				holder.rgQuiz.clearCheck();
				holder.rbOption3.setChecked(true);
			}else if(quiz.getAnswer()==4){
				holder.rgQuiz.clearCheck();
				holder.rbOption4.setChecked(true);
			}else{
				holder.rgQuiz.clearCheck();
			}
			
			// The options block is made visible on every bind, whatever state the item is in.
			holder.rlOptions.setVisibility(View.VISIBLE);
			// The callback is asked to show results each time a submitted row is bound, including
			// each time it scrolls back into view.
			if(quiz.isSubmit())
				quizActivitites.showResults(position);
		} catch (Exception e) {
			// Any exception is only logged, and the row is returned in whatever state it reached;
			// if inflation failed, that is the original convertView.
			Log.e(TAG, e);
		}
		return rowView;
		
	}
		
		/**
		 * Builds the properties for one "Poll Played" event and pushes it through the NorvoNia
		 * SDK. Any failure is only logged.
		 */
		private void trackPollEventWIZ(Quiz quiz, String programName, String progId)
		{
			try{
				// Logged under a fixed tag at error level, on every tracked submit.
				Log.e("WIZ Rocket","trackEventWIZ Is called");
				// The shared SDK instance is fetched per event, so this method keeps no SDK state
				// between calls.
				NorvoNiaAPI wr = NorvoNiaAPI.getInstance(context);	
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("Program Name", programName);
				properties.put("Program Id", progId);
				properties.put("Feed Id", quiz.getId());
				// The label stays empty for any list type other than 1, 2 or 3, and is still sent.
				String strPollType = "";
				if(listType==1)
					strPollType = "Lounge";
				else if(listType==2)
					strPollType = "Notification";
				else if(listType==3)
					strPollType = "PopupNotification";
				
				properties.put("List Type", strPollType);
				// Content Type is left out of the map for any type other than 1 or 2.
				if(quiz.getType() == 2){ //1-Quiz 2-poll
					properties.put("Content Type", "Poll");
				}else if(quiz.getType() == 1){ 
					properties.put("Content Type", "Quiz");
				}
				// Quizzes and polls are both sent under the one event name, told apart only by the
				// Content Type property.
				wr.event.push("Poll Played", properties);
			}catch (Exception e) {
				Log.e(TAG, e);
			}
		}

}
