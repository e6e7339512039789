/*
 * An Android activity that shows a program's followers in a paged list, with a message box for
 * posting into that program's chat room. onCreate works out the program and schedule ids, wires
 * the views and starts LoadAsync for the first page; scrolling near the end of the list starts
 * LoadMoreAsync, which uses the current list size as its offset. Messages are posted by AddMessage
 * on a background thread. Without a user token, the message is held in msgQueue and the
 * registration screen opens, and onStart posts it once a token exists. The loading and isLoadMore
 * flags decide when another page may be requested, and static fields hold the latest instance and
 * some of its views so the static mentionUser can reach them.
 */
package com.quadator.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.FollowerAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the send, smiley, keyboard and message views, and as the scroll
 * listener of the follower list.
 */
public class FollowersPage extends TrackedActionBarActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "FollowersPage::";
	public Program prog = null;
	private ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
	private ActionBar actionBar = null;
	private FrameLayout loaderMore = null;
	/**
	 * How many rows from the end of the list the next page is requested. With 30 rows and 8
	 * visible from row 18, 18 + 8 = 26 is at least 30 - 4 = 26, so a load starts.
	 */
	private int beforeThreshold = 4;
	/**
	 * loading starts true so onScroll cannot start a load-more before the first page's
	 * onPostExecute clears it. isLoadMore turns false once a page comes back shorter than
	 * pageSize, or the first page is empty.
	 */
	private boolean loading = true, isLoadMore = true;
	private Typeface typeface = null;
	private String ASYNC_LOAD_FOLLOWERS = "LoadFollowers";
	private String titleFollowers = "";
	/**
	 * Rows asked for per request; a page returning fewer than this ends paging.
	 */
	private int pageSize = 30;
	private int screenWidth;
	private int imgWidthUser;
	/**
	 * Holds at most one message typed while logged out; a second send before login replaces it.
	 */
	private Message msgQueue = null;
	private FollowerAdapter adapterFollowers;
	/**
	 * Set to the most recent instance in onCreate, like the static views below, so mentionUser
	 * works on whichever screen was created last.
	 */
	private static FollowersPage activity = null;
	private static RelativeLayout rlSendLayout;
	private TextView txtShowFollower;
	private String progId, scheduleId;
	public ProgressBar loaderSend;
	private ImageView imgLoader;
	private CountDownTimer timerLoader;
	private ListView lvFollowers;
	private static TextView txtNoData;
	private static EditTextEmoji editMessage;
	private RelativeLayout smileyLayout;
	private FrameLayout flSendBtn, flSmiley, flKeyboard;
	private InputMethodManager inputMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followers_layout);
		try {
			activity = this;
			Log.e(TAG, "OnCreate called");
			typeface = CustomFont.get(this.getApplicationContext());
			screenWidth = Util.getScreenWidth(this);
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
			titleFollowers = this.getResources().getString(R.string.title_followers);
			prog = getIntent().getParcelableExtra("com.quadator.app.ChildData");
			Bundle bundle = getIntent().getExtras();
			// Explicit ScheduleId and ProgId extras take precedence; the parcelable program only
			// fills ids left empty.
			if (bundle != null) {
				scheduleId = bundle.getString("ScheduleId");
				progId = bundle.getString("ProgId");
			}
			if (prog != null) {
				if (Util.isEmptyString(scheduleId)) {
					scheduleId = prog.getScheduleId();
				}
				if (Util.isEmptyString(progId)) {
					progId = prog.getId();
				}
			}
			actionBar = getSupportActionBar();
			actionBar.setIcon(this.getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(titleFollowers);
			loaderSend = (ProgressBar) findViewById(R.id.loader_send);
			imgLoader = (ImageView) findViewById(R.id.img_loader);
			loaderMore = (FrameLayout) findViewById(R.id.loader_followers_more);
			txtNoData = (TextView) findViewById(R.id.txt_no_followers);
			txtNoData.setTypeface(typeface);
			flSendBtn = (FrameLayout) findViewById(R.id.fl_send_btn);
			flSendBtn.setOnClickListener(this);
			rlSendLayout = (RelativeLayout) findViewById(R.id.rl_send_followers);
			editMessage = (EditTextEmoji) findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);
			// enable emojis
			new EmoticonHandler(editMessage);
			editMessage.setOnClickListener(this);
			lvFollowers = (ListView) findViewById(R.id.lv_followers);
			lvFollowers.setOnScrollListener(this);
			txtShowFollower = (TextView) findViewById(R.id.txt_show_timing);
			if (prog != null) {
				txtShowFollower.setText("People following " + prog.getName());
			}
			txtShowFollower.setTypeface(typeface);
			inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Adapter goes here
			try{
				// The adapter wraps this same list, so pages appended later by the load tasks show
				// up after notifyDataSetChanged.
				arrFollowers.clear();
				adapterFollowers = new FollowerAdapter(this, arrFollowers, imgWidthUser);
				lvFollowers.setAdapter(adapterFollowers);
			}catch(Exception e){
				Log.e(TAG, e);
			}
			smileyLayout = (RelativeLayout) findViewById(R.id.rl_smiley_mentions);
			flSmiley = (FrameLayout) findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);
			flKeyboard = (FrameLayout) findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);
			GridView gvEmojis = (GridView) findViewById(R.id.gridview_faces);

			EmojisAdapter adapterEmoji = new EmojisAdapter(this, EmojiUtils.FACES, "s");
			gvEmojis.setAdapter(adapterEmoji);
			gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// An out-of-range position leaves this empty, so nothing is appended.
					CharSequence emojiCode = "";
					try{ 
						emojiCode =EmojiUtils.FACES[position]; 
					}catch(Exception e){
						Log.e(TAG, e);
					}
					Log.e(TAG, "EmojiCode: " + emojiCode);
					// The emoji code is appended to the end of the text, not at the cursor, and
					// the cursor is then moved to the end.
					String value = editMessage.getText().toString() + emojiCode;
					Log.e(TAG, "EmojiCode: " + value);   
					editMessage.setText(value);
					editMessage.setSelection(value.length());
				}
			});
			// Because loading is already true from its initial value, no scroll callback can start
			// a second load before this one finishes.
			new LoadAsync().execute(ASYNC_LOAD_FOLLOWERS);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	@Override
	public void onStart(){
		super.onStart();
		try{
			FlurryAgent.logEvent("Followers Page");
			if(!Util.isEmptyString(Util.getUserTokenNew(getApplicationContext()))){
				// The queued message is cleared after being handed to AddMessage, so it is posted
				// only once.
				if(msgQueue != null){
					new AddMessage().execute(msgQueue);
					msgQueue = null;
				}
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}

	private void sendMessage() {

		try {
			// Trimmed text that is empty or whitespace-only is only logged, never sent.
			String strMsg = editMessage.getText().toString().trim();
			editMessage.append("");
			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);
				if(Util.isEmptyString(Util.getUserTokenNew(getApplicationContext()))){
					// The input is cleared on both paths below, so a failed send relies on
					// AddMessage putting the text back.
					msgQueue = msg;
					Intent intent = new Intent(this, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
				}else{
					new AddMessage().execute(msg);
				}
				editMessage.setText("");
			} else {
				Log.i(TAG, "Empty Message");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change pins the screen to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onClick(View view) {
		try { 

			switch (view.getId()) {
			// Sending closes the emoji panel first and is refused with a toast when there is no
			// connection.
			case R.id.fl_send_btn:
				smileyLayout.setVisibility(View.GONE);
				if(InternetConnectivity.isInternetConnected(FollowersPage.this)){
					sendMessage();
				}else{
					Util.showToastNoInternet(FollowersPage.this);
				}
				break;
			// Hides the keyboard, swaps the smiley button for the keyboard button, and toggles the
			// emoji panel.
			case R.id.fl_smiley:
				inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
				flKeyboard.setVisibility(View.VISIBLE);
				flSmiley.setVisibility(View.GONE);
				if(smileyLayout.getVisibility() == View.VISIBLE){
					smileyLayout.setVisibility(View.GONE);
				}else{
					smileyLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Switches back from the emoji panel to the soft keyboard, forcing it to show.
			case R.id.fl_keyboard:
				flKeyboard.setVisibility(View.GONE);
				smileyLayout.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case R.id.edit_message:
				smileyLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing is requested while the first row is still at the top, so a short list that fits
		// on screen never triggers a load-more.
		if(firstVisibleItem > 0){
			try {
				if(!loading && (totalItemCount - beforeThreshold) <= (firstVisibleItem + visibleItemCount) && isLoadMore ){
					// Load the next page of followers
					new LoadMoreAsync().execute(ASYNC_LOAD_FOLLOWERS);
					Log.e(TAG, "Load more async called");
				}else{
					Log.e(TAG, "Load more async not called");
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// ignore

	}

	/**
	 * Can be called without an instance; it posts its work onto the UI thread and does nothing for
	 * an empty mention or when no live screen exists.
	 */
	public static void mentionUser(final String strMention){
		try{
			if(!Util.isEmptyString(strMention) && activity != null && !activity.isFinishing()){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Log.e(TAG, "Mentionc called");
							rlSendLayout.setVisibility(View.VISIBLE);
							Util.mentionOtherUser(activity, editMessage, strMention);
						}catch(Exception e){
							Log.e(TAG, e);
						}
					}
				});
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}
	@Override
	public void onBackPressed() {
		try{
			// Back first closes an open emoji panel and restores the smiley button; only a second
			// press leaves the screen.
			if(smileyLayout.getVisibility() == View.VISIBLE){
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
			}else{
				super.onBackPressed();
			}
		}catch (Exception e){
			Log.e(TAG, e);
			super.onBackPressed();
		}
	}
	/**
	 * strMessage and msgSent are written in doInBackground and read in onPostExecute, which
	 * AsyncTask always runs afterwards.
	 */
	private class AddMessage extends AsyncTask<Message, Void, Message>{
		String strMessage = null;
		Message msgSent = null;
		@Override
		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			if(msg != null){
				try{
					if(msg[0] != null){
						msgSent = msg[0];
						strMessage = ChatRoomApi.sendMessageNew(FollowersPage.this, scheduleId, msg[0], 1,
								2);
						try{
							// If the response fails to parse, msgResult stays null, and
							// onPostExecute then treats the send as failed.
							JSONObject jsonMsg = new JSONObject(strMessage);
							msgResult = ChatRoomApi.getMessageFromJson(jsonMsg);							
							msgResult.setMine(true);
						}catch(Exception e){
							Log.e(TAG, e);
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}
			}
			return msgResult;
		}
		@Override
		protected void onPostExecute(Message msgResult) {

			try{
				// On success the message is pushed into the chat room for progId, the emoji panel
				// and keyboard button are reset, and the soft keyboard is hidden.
				if(!Util.isEmptyString(strMessage) && msgResult != null){
					FragmentChatRoom.updateChatFromOut(msgResult, progId);
					flKeyboard.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					InputMethodManager inputMethodManager = (InputMethodManager) FollowersPage.this.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputMethodManager.hideSoftInputFromWindow(FollowersPage.this.getCurrentFocus().getWindowToken(), 0); 
				}else if(msgSent != null){
					// The input was cleared when sending, so the unsent text is put back in front of
					// anything typed since.
					editMessage.getText().insert(0, msgSent.getMessage());
					Util.showToast(FollowersPage.this, "Oops! something went wrong. Please try again");
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}finally{
				// The send spinner is hidden whatever the outcome, including an exception above.
				if(loaderSend != null){
					loaderSend.setVisibility(View.GONE);
				}
			}
		};

		@Override
		protected void onPreExecute() {

			if(loaderSend != null){
				loaderSend.setVisibility(View.VISIBLE);
			}
		};


	}
	/**
	 * Makes an emoticon image span delete as one unit. beforeTextChanged records each span
	 * overlapping the text about to be replaced, and afterTextChanged removes those spans and the
	 * text they still cover. For example, with a span over 5..9 and a backspace at 8..9, the span
	 * overlaps since 5 < 9 and 9 > 8; after the edit it covers 5..8, and those three characters
	 * are deleted too.
	 */
	private class EmoticonHandler implements TextWatcher
	{

		/**
		 * Keeps track of emoticons which should be deleted.
		 */
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

		/**
		 * The EditText this EmoticonHandler is bound to.
		 */
		private final EditText mEditor;

		/**
		 * Constructs a new EmoticonHandler for the given EditText.
		 * 
		 * @param Editor
		 *            The EditText to instrument.
		 */
		public EmoticonHandler(EditText Editor)
		{
			mEditor = Editor;
			mEditor.addTextChangedListener(this);
		}

		/**
		 * Decides if an Emoticon should be deleted and saves it's location.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			if (count > 0)
			{
				int end = start + count;
				Editable message = mEditor.getEditableText();
				ImageSpan[] list = message.getSpans(start, end, ImageSpan.class);

				for (ImageSpan span : list)
				{
					final int spanStart = message.getSpanStart(span);
					final int spanEnd = message.getSpanEnd(span);
					if ((spanStart < end) && (spanEnd > start))
					{
						// Add to remove list
						mEmoticonsToRemove.add(span);
					}
				}
			}
		}

		/**
		 * Inserts an emoticon into the bound EditText.
		 * 
		 * @param drawable
		 *            Resource location of drawable for emoticon
		 * @param string
		 *            The string to be replaced by emoticon
		 */
		public void insert(String string, int drawable)
		{
			// Replaces the current selection with string, or inserts it at the cursor when nothing
			// is selected, then covers it with an image span sized to the drawable's intrinsic
			// bounds.
			Drawable d = mEditor.getResources().getDrawable(drawable);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

			int start = mEditor.getSelectionStart();
			int end = mEditor.getSelectionEnd();

			Editable message = mEditor.getEditableText();
			message.replace(start, end, string);
			// Set the span
			message.setSpan(span, start, start + string.length(),
					Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		/**
		 * Actually deletes the emoticons.
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
			Editable message = mEditor.getEditableText();
			for (ImageSpan span : mEmoticonsToRemove)
			{
				final int start = message.getSpanStart(span);
				final int end = message.getSpanEnd(span);
				message.removeSpan(span);
				// A span that is detached reports -1 for both ends, and an empty one has equal
				// ends; in both cases nothing is left to delete.
				if (start != end)
					message.delete(start, end);
			}
			// Cleared so spans gathered for one edit are not acted on again by the next.
			mEmoticonsToRemove.clear();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Ignore
		}
	}
	/**
	 * Loads the first page at offset 0. aResult[0] records which request ran, so onPostExecute
	 * only handles a recognised request.
	 */
	class LoadAsync extends AsyncTask<String, Void, List<Follower>> {
		String[] aResult = new String[2];

		@Override
		protected List<Follower> doInBackground(String... params) {
			List<Follower> arrFollowersAsync = null;
			if (params != null) {
				try {

					if(params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						arrFollowersAsync = ChatRoomApi.getFollowersByProgram(FollowersPage.this, progId, 0,  pageSize);
						if(arrFollowersAsync != null){  
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {
			try {
				if(aResult != null && aResult[0] != null ){
					if(aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						// A non-empty first page shows the list. A page shorter than pageSize, for
						// example 12 of 30, means there is nothing more to fetch.
						if(arrFollowersAsync != null && arrFollowersAsync.size() > 0){
							arrFollowers.addAll(arrFollowersAsync);
							adapterFollowers.notifyDataSetChanged();
							lvFollowers.setVisibility(View.VISIBLE);
							txtNoData.setVisibility(View.GONE);
							if(arrFollowersAsync.size() < pageSize){
								isLoadMore = false;
							}
						}else{
							// A null or empty first page shows the no-followers text and stops
							// paging.
							isLoadMore = false;
							lvFollowers.setVisibility(View.GONE);
							txtNoData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}finally{
				// Cleared in finally so that scrolling can request the next page even if handling
				// the result threw.
				loading = false;
			}
		}

		@Override
		protected void onPreExecute() {
			loading = true;
		}
	}
	/**
	 * Fetches the next page, using the number of followers already shown as the offset. After two
	 * full pages of 30 it asks for 30 rows starting at 60.
	 */
	class LoadMoreAsync extends AsyncTask<String, Void, List<Follower>> {
		String[] aResult = new String[2];

		@Override
		protected List<Follower> doInBackground(String... params) {
			List<Follower> arrFollowersAsync = null;
			if (params != null) {
				try {

					if(params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						long offset = 0;
						if(arrFollowers != null){
							offset = arrFollowers.size();
						}
						
						arrFollowersAsync = ChatRoomApi.getFollowersByProgram(FollowersPage.this, progId, offset,  pageSize);
						Log.i(TAG, "Offset value: " + offset);
						if(arrFollowersAsync != null){  
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {
			try {
				if(aResult != null && aResult[0] != null ){
					if(aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						if(arrFollowersAsync != null && arrFollowersAsync.size() > 0){
							arrFollowers.addAll(arrFollowersAsync);
							adapterFollowers.notifyDataSetChanged();

							Log.e(TAG, "chat updated");
							// A short page marks the end of the list, so no further scroll can
							// start another request.
							if(arrFollowersAsync.size() < pageSize){
								isLoadMore = false;
							}

						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}finally{
				// Clears loading and hides the footer spinner on every outcome, letting later
				// scrolls try again.
				loading = false;
				if(loaderMore != null){
					loaderMore.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// execute runs this synchronously on the UI thread, so loading is already true before
			// any further scroll callback can start a duplicate request.
			loading = true;
			if(loaderMore != null){
				loaderMore.setVisibility(View.VISIBLE);
			}
		}
	}
}
