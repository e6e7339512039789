/*
 * Shows a program's polls in a paged, swipe-refreshable list, lets the user submit answers, fetch
 * results and open poll creation, and hides or shows the action bar as the list is scrolled.
 * onCreate reads the program ids from the arguments or the saved state. onCreateView binds the
 * views and the swipe refresh, and onActivityCreated builds the adapter on the shared static list
 * and starts the first page load. FragmentPollsAsync and FragmentPollsRefreshAsync replace the
 * list with page one, and LoadMorePollsAsync appends the next page when onScroll nears the end;
 * the loading and isLoadMore flags decide whether another page may start. The adapter calls back
 * through submitQuizAnswer and showResults, which run static tasks that change Quiz objects in the
 * list and then redraw the adapter.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.adapter.QuizAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.interfaces.QuizActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.quadator.app.CreateQuiz;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, list scroll and observable scroll listener, and as the QuizActivities
 * callback handed to QuizAdapter in onActivityCreated.
 */
public final class FragmentPolls extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, QuizActivities, ObservableScrollViewCallbacks {

	private static final String TAG = "FragmentPolls::";
	/**
	 * The activity, preferences, adapter, list and list view are static so that the static nested
	 * tasks ResultsAsync and QuizzesAsync can reach them; they hold whatever the most recent
	 * onCreateView and onActivityCreated set.
	 */
	public static Activity activity;
	private static SharedPreferences sharedPref;
	/**
	 * onScroll starts the next page once the first visible row is within this many rows of the
	 * end. Example: with 15 rows loaded, 15 - 5 = 10, so a load starts when the first visible
	 * index reaches 10.
	 */
	private int visibleThreshold = 5;
	/**
	 * Rows asked for per request; a reply with fewer rows than this ends paging.
	 */
	private int pageSize = 15;
	/**
	 * loading is true while any of the three list tasks runs, so onScroll starts no second one;
	 * isLoadMore turns false after a short or empty page and back to true when a first page with
	 * rows arrives.
	 */
	private boolean loading = true, isLoadMore = true;
	private final int listType = 1;
	private static QuizAdapter adapterQuizzes;
	/**
	 * The adapter's backing list, changed in place so the adapter sees every change after
	 * notifyDataSetChanged.
	 */
	private static ArrayList<Quiz> arrQuizzes = new ArrayList<Quiz>();
	private static ListView lvQuizzes;
	private RelativeLayout rlNoData;
	private TextView txtNoData;
	/**
	 * Filled from resources in onCreateView; setNoDataText switches txtNoData between the first
	 * two, and the third is the toast shown when no option is chosen.
	 */
	private String strNoData = "",strNoInternet = "",strNoPollOptionSel = "";
	private ProgressBar loaderPolls,loaderMorePolls;
	private Button btnNoData;
	RelativeLayout rlParent;
	private String scheduleId,progId,progHashTag,progName;
	/**
	 * The same keys serve the arguments bundle and the saved state bundle, so onCreate reads
	 * either one by the same names.
	 */
	private static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";
	private static final String BUNDLE_EXTRA_PROG_HASH_TAG = "progHashTag";
	private static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	private static final String BUNDLE_EXTRA_ACTION_BAR_HEIGHT = "actionBarHeighr";
	/**
	 * Twice this value is the top padding of rlParent whenever the action bar and tabs are shown;
	 * the padding drops to 0 when they are hidden.
	 */
	int actionBarHeight = 0;
	/**
	 * Set by setMenuVisibility; onStart uses it to bring the bar and tabs back for the page that
	 * is showing.
	 */
	private boolean isFragVisible = false;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Packs the program ids, names and action bar height into arguments so they are available
	 * again after recreation; any failure is logged and the fragment is returned as it stands.
	 */
	public static FragmentPolls newInstance(String schedId,String progId, String progHashTag, String progName, int actionBarHght) {
		FragmentPolls fragment = new FragmentPolls();
		try{
			Bundle args = new Bundle();
			args.putString(BUNDLE_EXTRA_SCHEDULE_ID, schedId);
			args.putString(BUNDLE_EXTRA_PROG_ID, progId);
			args.putString(BUNDLE_EXTRA_PROG_HASH_TAG, progHashTag);
			args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
			args.putInt(BUNDLE_EXTRA_ACTION_BAR_HEIGHT, actionBarHght);
			fragment.setArguments(args);
		}catch(Exception e){
			Log.e(TAG, e);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");

		// Arguments are read first, then saved state overrides each value whose key it holds, so a
		// missing key keeps the argument value.
		try{
			Bundle args = getArguments();
			if(args!=null){
				scheduleId = args.getString(BUNDLE_EXTRA_SCHEDULE_ID);
				progId = args.getString(BUNDLE_EXTRA_PROG_ID);
				progHashTag = args.getString(BUNDLE_EXTRA_PROG_HASH_TAG);
				progName = args.getString(BUNDLE_EXTRA_PROG_NAME);
				actionBarHeight = args.getInt(BUNDLE_EXTRA_ACTION_BAR_HEIGHT);
			}

			if(savedInstanceState!=null){
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_SCHEDULE_ID)){
					scheduleId = savedInstanceState.getString(BUNDLE_EXTRA_SCHEDULE_ID);
				}
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_ID)){
					progId = savedInstanceState.getString(BUNDLE_EXTRA_PROG_ID);
				}
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_HASH_TAG)){
					progHashTag = savedInstanceState.getString(BUNDLE_EXTRA_PROG_HASH_TAG);
				}
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_NAME)){
					progName = savedInstanceState.getString(BUNDLE_EXTRA_PROG_NAME);
				}
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_ACTION_BAR_HEIGHT)){
					actionBarHeight = savedInstanceState.getInt(BUNDLE_EXTRA_ACTION_BAR_HEIGHT);
				}
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = inflater.inflate(R.layout.fragment_polls, container, false);
		// The static activity and preferences are replaced on each view creation; the tasks and
		// callbacks below use this activity.
		activity = getActivity();
		sharedPref = activity.getApplicationContext().getSharedPreferences("QuadatorSharedPref",Context.MODE_PRIVATE);
		Typeface typeface = CustomFont.get(activity);

		Button btnCreatePollQuiz = (Button)view.findViewById(R.id.btn_create_poll);
		btnCreatePollQuiz.setOnClickListener(this);


		strNoPollOptionSel = getResources().getString(R.string.no_poll_option_selected);
		strNoData = getResources().getString(R.string.txt_no_polls);
		strNoInternet = getResources().getString(R.string.no_data_internet);


		rlNoData = (RelativeLayout)view.findViewById(R.id.rl_no_data);
		txtNoData = (TextView)view.findViewById(R.id.txt_no_data);
		txtNoData.setTypeface(typeface);
		txtNoData.setText(strNoData);
		btnNoData = (Button)view.findViewById(R.id.btn_no_data);
		btnNoData.setTypeface(typeface);
		btnNoData.setOnClickListener(this);
		// loaderPolls shows during a first page load, loaderMorePolls during a paged load.
		loaderPolls = (ProgressBar)view.findViewById(R.id.loader_polls);	
		loaderMorePolls = (ProgressBar)view.findViewById(R.id.loader_more_polls);	

		lvQuizzes = (ListView)view.findViewById(R.id.lv_quizzes);
		rlParent = (RelativeLayout)view.findViewById(R.id.rl_parent);

		// leave room for the action bar and its tab row
		rlParent.setPadding(0, (actionBarHeight*2), 0, 0);

		((ObservableListView)lvQuizzes).setScrollViewCallbacks(this);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_to_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ed037c"), Color.parseColor("#c40053"), Color.parseColor("#51af50"));
		// Pulling down runs FragmentPollsRefreshAsync, which fetches page one again and replaces
		// the rows.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "RefreshingNumber");
				new FragmentPollsRefreshAsync().execute("LoadQuizzes");
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated called");
		try{
			// The list is cleared and a new adapter is built every time this runs, then page one
			// is fetched or, when offline, the no-data panel shows the no-internet text.
			setRetainInstance(true);
			arrQuizzes.clear();
			lvQuizzes.setOnScrollListener(this);
			adapterQuizzes = new QuizAdapter(activity,FragmentPolls.this,arrQuizzes,listType,progName,progId);
			lvQuizzes.setAdapter(adapterQuizzes);

			if(InternetConnectivity.isInternetConnected(activity)){
				new FragmentPollsAsync().execute("LoadQuizzes");
			}else{
				lvQuizzes.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(strNoInternet);
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
		try{
			// Written under the same keys onCreate checks, so these values are read back on
			// recreation.
			outState.putString(BUNDLE_EXTRA_SCHEDULE_ID, scheduleId);
			outState.putString(BUNDLE_EXTRA_PROG_ID, progId);
			outState.putString(BUNDLE_EXTRA_PROG_HASH_TAG, progHashTag);
			outState.putString(BUNDLE_EXTRA_PROG_NAME, progName);
			outState.putInt(BUNDLE_EXTRA_ACTION_BAR_HEIGHT, actionBarHeight);
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void submitQuizAnswer(Quiz quiz, View btnSubmit, View pbResult) {
		Log.i(TAG, "Submit Answer called");
		try{
			// An empty user token sends the user to registration instead of submitting.
			if(Util.isEmptyString(Util.getUserTokenNew(activity))){
				Intent intent = new Intent(activity, RegisterHome.class);
				activity.startActivity(intent);
			}else{
				// An answer above 0 means an option is chosen; 0 or less shows the no-option
				// toast. The quiz is marked submitted at once, before the server replies, and the
				// submit button is swapped for the result progress view.
				if(quiz!=null&&quiz.getAnswer() > 0){
					new QuizzesAsync().execute(quiz.getScheduleid(), quiz.getId(), quiz.getAnswer()+"");
					Log.i(TAG, "Answer submitted: " + quiz.getAnswer());	
					quiz.setSubmit(true);
					if(btnSubmit!=null)
						btnSubmit.setVisibility(View.GONE);
					if(pbResult!=null)
						pbResult.setVisibility(View.VISIBLE);
				}else{
					Util.showToast(activity, strNoPollOptionSel);
				}	
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void showResults(int pos) {
		try{
			// Results are fetched only for a quiz not yet flagged isResult; the position travels
			// to ResultsAsync as a string and is parsed back there.
			if(lvQuizzes!=null&&pos >= 0){
				if(!arrQuizzes.get(pos).isResult()){	
					new ResultsAsync().execute(pos+"");
				}
			}			
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			// Retry button on the no-data panel: reloads page one, or keeps showing the
			// no-internet text when offline.
			case R.id.btn_no_data:
				if(InternetConnectivity.isInternetConnected(activity))
					new FragmentPollsAsync().execute("LoadQuizzes");
				else{
					lvQuizzes.setVisibility(View.GONE);
					rlNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(strNoInternet);
				}
				break;

			// Creating a poll also needs a user token; CreateQuiz receives the schedule id,
			// program name, hash tag and program id as extras.
			case R.id.btn_create_poll:
				if(Util.isEmptyString(Util.getUserTokenNew(activity))){
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				}else{
					//show activity to create polls/quiz
					Intent intent = new Intent(activity, CreateQuiz.class);
					intent.putExtra("ScheduleId", scheduleId);
					intent.putExtra("ProgName", progName);
					intent.putExtra("ProgHashTag", progHashTag);
					intent.putExtra("ProgId", progId);
					activity.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}		
	}

	/**
	 * Takes one parameter, a list position. It fetches that quiz's result and, only when the quiz
	 * has a chosen answer and was submitted, copies the four option vote counts parsed from the
	 * fetched options, the correct answer and the submit count onto it, then flags isResult so
	 * showResults will not fetch it again.
	 */
	private static class ResultsAsync extends AsyncTask<String, Void, String[]>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Holds a marker and the position; both stay null when the conditions fail or a step
			// throws, and then onPostExecute redraws nothing.
			String[] result = new String[2];
			if(params!=null){
				try {	
					if(params.length == 1){
						Quiz quiz = arrQuizzes.get(Util.parseInt(params[0]));
						Quiz question = ChatRoomApi.getQuizResult(activity,quiz.getScheduleid(),quiz.getId(),quiz.getType());
						if(quiz!=null&&quiz.getAnswer() > 0&&quiz.isSubmit()){
							quiz.setvotes(Util.parseInt(question.getOpt1()),Util.parseInt(question.getOpt2()),Util.parseInt(question.getOpt3()),Util.parseInt(question.getOpt4()));
							quiz.setTxtAnswer(question.getOpt1());
							Log.e(TAG, quiz.getId()+"- Correct correct answer: ");
							quiz.setCorrectAnswer(question.getAnswer());
							quiz.setSubmitCount(question.getSubmitCount());
							quiz.setResult(true);
							result[0] = "getResults";
							result[1] = params[0];
						}	
					}
				} catch (Exception e) {
					Log.e(TAG, e);	
				}
			}					
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				if(result!=null&&result[0]!=null&&result[0].equalsIgnoreCase("getResults")){
					adapterQuizzes.notifyDataSetChanged();
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Expects exactly three parameters: schedule id, quiz id and the answer as a string; any other
	 * count sends nothing.
	 */
	private static class QuizzesAsync extends AsyncTask<String, Void, String[]>{
		@Override
		protected void onPreExecute() {}

		@Override
		protected String[] doInBackground(String... params) {
			String[] strResult = new String[2];

			if(params!=null){
				try {	
					if(params.length == 3){
						// The marker is set before the call, so onPostExecute still redraws the
						// adapter when the submission throws, since the exception is caught after
						// this line.
						strResult[0] = "submitAnswer";
						ChatRoomApi.submitQuizAnswer(activity,params[0],params[1], params[2]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);	
				}
			}					
			return strResult;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				if(result!=null&&result[0]!=null&&result[0].equalsIgnoreCase("submitAnswer")){
					adapterQuizzes.notifyDataSetChanged();
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Appends the next page to the list. The offset is the current list size, so with 15 rows
	 * loaded it asks for rows starting at 15, pageSize at most.
	 */
	private class LoadMorePollsAsync extends AsyncTask<String, Void, String[]>{
		List<Quiz> arrPollsAsync = null;
		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the request, so the many onScroll callbacks that follow
			// start no second load.
			loading = true;
			if(loaderMorePolls!=null)
				loaderMorePolls.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if(params!=null){
				try {	
					if(params[0]!=null&&params[0].equalsIgnoreCase("load")){
						result[0] = "load";
						int offset = 0;
						if(arrQuizzes!=null){
							offset = arrQuizzes.size();
						}

						arrPollsAsync = ChatRoomApi.getAllQuizzes(activity,progId,offset,pageSize);	
					}
				} catch (Exception e) {
					Log.e(TAG, e);	
				}
			}					
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				if(result!=null&&result[0]!=null&&result[0].equalsIgnoreCase("load")){
					if(arrPollsAsync!=null&&arrPollsAsync.size() > 0){
						arrQuizzes.addAll(arrPollsAsync);
						adapterQuizzes.notifyDataSetChanged();
						// A short page means the server has no more rows. Example: 15 asked, 9
						// returned, so paging stops until a first page is loaded again.
						if(arrPollsAsync.size() < pageSize){
							isLoadMore = false;
						}
					}else{
						// An empty or failed page also stops paging until a first page loads
						// again.
						isLoadMore = false;
					}
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}finally{
				// Cleared in finally, whether or not the load worked, so scrolling can start
				// another page while isLoadMore is still true.
				loading = false;
				if(loaderMorePolls!=null)
					loaderMorePolls.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * First page load with the full-screen loader; both the list and the no-data panel are hidden
	 * while it runs.
	 */
	private class FragmentPollsAsync extends AsyncTask<String, Void, String[]>{

		ArrayList<Quiz> arrPollsAsync = null;
		@Override
		protected void onPreExecute() {
			loading = true;
			if(loaderPolls!=null)
				loaderPolls.setVisibility(View.VISIBLE);
			lvQuizzes.setVisibility(View.GONE);
			rlNoData.setVisibility(View.GONE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if(params!=null){
				try {	
					if(params[0]!=null&&params[0].equalsIgnoreCase("LoadQuizzes")){
						result[0] = "LoadQuizzes";
						arrPollsAsync = ChatRoomApi.getAllQuizzes(activity,progId,0,pageSize);	
					}
				} catch (Exception e) {
					Log.e(TAG, e);	
				}
			}					
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				if(result!=null&&result[0].equalsIgnoreCase("LoadQuizzes")){
					if(arrPollsAsync!=null&&arrPollsAsync.size() > 0){
						Log.i(TAG, "Quiz list length: " + arrPollsAsync.size());
						// The first page replaces any rows left from an earlier load or refresh.
						arrQuizzes.clear();
						arrQuizzes.addAll(arrPollsAsync);
						// Set to true so a new first page allows paging again, then cleared at
						// once below if this page is already short.
						isLoadMore = true;
						adapterQuizzes.notifyDataSetChanged();
						lvQuizzes.setVisibility(View.VISIBLE);
						rlNoData.setVisibility(View.GONE);
						if(arrPollsAsync.size() < pageSize){
							isLoadMore = false;
						}
					}else{
						// No rows, or a failed fetch, shows the no-data panel with the no-polls
						// text.
						lvQuizzes.setVisibility(View.GONE);
						rlNoData.setVisibility(View.VISIBLE);
						txtNoData.setText(strNoData);
						Log.i(TAG, "Quiz list is null or size is 0");
					}
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}finally{
				loading = false;
				if(loaderPolls!=null)
					loaderPolls.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Same fetch as FragmentPollsAsync, but it uses the swipe spinner and keeps the list visible,
	 * so the old rows stay on screen until the reply replaces them.
	 */
	private class FragmentPollsRefreshAsync extends AsyncTask<String, Void, String[]>{

		ArrayList<Quiz> arrPollsAsync = null;
		@Override
		protected void onPreExecute() {
			// No page is loaded by scrolling while the refresh replaces the rows.
			loading = true;
			swipeRefreshLayout.setRefreshing(true);
			lvQuizzes.setVisibility(View.VISIBLE);
			rlNoData.setVisibility(View.GONE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			if(params!=null){
				try {	
					if(params[0]!=null&&params[0].equalsIgnoreCase("LoadQuizzes")){
						result[0] = "LoadQuizzes";
						arrPollsAsync = ChatRoomApi.getAllQuizzes(activity,progId,0,pageSize);	
					}
				} catch (Exception e) {
					Log.e(TAG, e);	
				}
			}					
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				if(result!=null&&result[0].equalsIgnoreCase("LoadQuizzes")){
					if(arrPollsAsync!=null&&arrPollsAsync.size() > 0){
						arrQuizzes.clear();
						Log.i(TAG, "Quiz list length: " + arrPollsAsync.size());
						arrQuizzes.addAll(arrPollsAsync);
						isLoadMore = true;
						adapterQuizzes.notifyDataSetChanged();
						lvQuizzes.setVisibility(View.VISIBLE);
						rlNoData.setVisibility(View.GONE);
						if(arrPollsAsync.size() < pageSize){
							isLoadMore = false;
						}
					}else{
						lvQuizzes.setVisibility(View.GONE);
						rlNoData.setVisibility(View.VISIBLE);
						txtNoData.setText(strNoData);
						Log.i(TAG, "Quiz list is null or size is 0");
					}
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}finally{
				loading = false;
				// Stopped in finally so the spinner also ends after a failed refresh.
				swipeRefreshLayout.setRefreshing(false);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		try{
			// firstVisibleItem > 0 means no load starts while the list sits at its top; a load
			// also needs no task running and more pages left. See visibleThreshold for the
			// numbers.
			if(firstVisibleItem > 0&&!loading&&(totalItemCount - visibleThreshold) <= firstVisibleItem&&isLoadMore){
				if(InternetConnectivity.isInternetConnected(activity)){
					new LoadMorePollsAsync().execute("load");
				}else{
					// Offline paging shows a toast instead of loading.
					Util.showToastNoInternet(activity);
				}
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			Log.e(TAG, "onResume called");
			// Brings the no-data text in line with the current connection state.
			setNoDataText();
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		try{
			if (menuVisible) {
				isFragVisible = true;
				rlParent.setPadding(0, (actionBarHeight*2), 0, 0);
				Log.e(TAG, "setMenuVisibility: visible");
				setNoDataText();
			}else{
				isFragVisible = false;
				Log.e(TAG, "setMenuVisibility: hidden");
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}			
	}

	/**
	 * Only the text changes; whether the panel is visible is decided by the load tasks.
	 */
	private void setNoDataText(){
		try{
			if(activity!=null&&txtNoData!=null){
				if(InternetConnectivity.isInternetConnected(activity))
					txtNoData.setText(strNoData);
				else txtNoData.setText(strNoInternet);
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}catch(Error e){
			Log.e(TAG, e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");
		try{
			ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();	
			// A stored flag asks once for the bar and tabs to be restored; it is cleared with
			// commit before restoring, so later starts skip this branch until it is set again.
			if(sharedPref.getBoolean("isFragmentPollsVisible", false)){
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("isFragmentPollsVisible", false);
				editor.commit();
				rlParent.setPadding(0, (actionBarHeight*2), 0, 0);
				ab.show();
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			}

			// The page that is showing also gets its bar and tabs back, since scrolling may have
			// hidden them.
			if(rlParent!=null&&isFragVisible){
				rlParent.setPadding(0, (actionBarHeight*2), 0, 0);
				ab.show();
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			}

			// Logs an analytics event each time the fragment starts.
			FlurryAgent.logEvent("SubTab ProgramPolls");
		}catch(Error e){
			Log.e(TAG, e);
		}		
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {}
	@Override
	public void onDownMotionEvent() {}
	/**
	 * Upward scroll hides the bar and tabs and drops the padding to 0, but only when
	 * isActionBarHideEnabled finds enough rows; downward scroll shows them again and restores the
	 * padding, so the list moves with the bar.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		try{
			if (scrollState == ScrollState.UP) {
				if(ab.isShowing()&&isActionBarHideEnabled()){
					rlParent.setPadding(0, 0, 0, 0);
					ab.hide();
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			} else if (scrollState == ScrollState.DOWN) {
				if(!ab.isShowing()){
					rlParent.setPadding(0, (actionBarHeight*2), 0, 0);
					ab.show();
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			} 
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}		
	}

	/**
	 * Returns true when the last row is off screen, or on screen with its bottom below the list
	 * height plus the bar padding, so hiding the bar still leaves rows to scroll. Example: list
	 * height 1000 and actionBarHeight 100 mean the last row's bottom must exceed 1200.
	 */
	private boolean isActionBarHideEnabled(){
		int lastVisiblePosition = 0;
		boolean isListDataSufficient = false;
		try{
			if(lvQuizzes!=null){
				lastVisiblePosition = lvQuizzes.getLastVisiblePosition();
				if(lastVisiblePosition==lvQuizzes.getCount()-1){
					//It is last item in list
					final View lastItem = lvQuizzes.getChildAt(lastVisiblePosition - lvQuizzes.getFirstVisiblePosition());
					if (lastItem != null) {
						// Without this check a short list could hide the bar and then have nothing
						// left to scroll back down to show it.
						if (lastItem.getBottom() > lvQuizzes.getHeight()+(actionBarHeight*2)) {
							isListDataSufficient = true;
						}
					}
				}else isListDataSufficient = true;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		return isListDataSufficient;
	}
}
