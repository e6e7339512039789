/*
 * Shows a paged list of a program's followers, with a message box that posts to the program's chat
 * schedule. onCreate looks up scheduleId and onCreateView wires the views. onActivityCreated
 * attaches the adapter, and the first page loads when setMenuVisibility first reports the page as
 * visible. Scrolling near the end runs LoadMoreAsync and pull-to-refresh replaces the rows. After
 * each load, checkForUserRow puts the logged-in user at the top if they follow the program. A
 * message is sent through AddMessage, or parked in msgQueue until onStart finds a user token.
 * Mentions collected by the static mentionUser are sent after the message posts. The fields
 * activity, editMessage, rlSendLayout and mapMentionsTokens are static, so they hold whatever the
 * most recent onCreateView or mentionUser left there.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.FollowerAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the send, smiley, keyboard and message views. It is also
 * the list's scroll listener, which drives paging, and the ObservableListView callback that hides
 * and shows the action bar.
 */
public class FragmentFollowers extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, ObservableScrollViewCallbacks {

	private final static String TAG = "FragmentFollowers";
	
	private static final String BUNDLE_EXTRA_PROG_ID 	= "progId";
	private static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	
	/**
	 * Static so that the static mentionUser can reach the UI thread; it is assigned in
	 * onCreateView.
	 */
	private static FragmentActivity 	activity;
	private static EditTextEmoji 		editMessage;	
	
	/**
	 * Maps a mentioned user's token to the mention text. Because the key is the token, mentioning
	 * the same user twice keeps only the latest text. The map is emptied when a fragment is
	 * created, after a posted message's mentions are sent, and in onCreate and onCreateView.
	 */
	private static Map<String, String> mapMentionsTokens = new HashMap<String, String>();
	
	//Layouts
	private FrameLayout 				flKeyboard, flSmiley, flSendBtn;
	private RelativeLayout 				smileyLayout;
	private TextView					txtNoData;
	private FrameLayout					loader = null, loaderMore = null;
	/**
	 * Static so that mentionUser can show it; tapping send hides it again.
	 */
	private static RelativeLayout 		rlSendLayout;
	public ProgressBar 					loaderSend;
	
	private int						imgWidthUser;
	private int						screenWidth;
	
	private TextView 					txtShowFollower;
	
	//Keyboard
	private InputMethodManager 			inputMgr;
	
	private String 						progId;
	private String 						scheduleId;
	
	//Followers
	private FollowerAdapter				adapterFollowers;
	private ListView 					lvFollowers;
	private ArrayList<Follower>			arrFollowers = new ArrayList<Follower>();
	private SharedPreferences			sharedPref;
	/**
	 * Set true before the first LoadAsync starts, so later visibility changes only rerun
	 * checkForUserRow. onActivityCreated keeps the rows only when this is true.
	 */
	private boolean 					isLoaded;
	/**
	 * Starts true so that onScroll cannot start a load-more before the first LoadAsync has
	 * finished and reset it.
	 */
	private boolean 					loading = true;
	/**
	 * Load-more starts once the last visible row is within this many rows of the end of the list.
	 */
	private int							beforeThreshold = 4;
	private Typeface 					typeface = null;
	private boolean						isFragVisible = false;
	/**
	 * Tag passed to every load task. Each doInBackground fetches only when its parameter equals
	 * this tag, ignoring case.
	 */
	private String						ASYNC_LOAD_FOLLOWERS = "LoadFollowers";
	
	private SwipeRefreshLayout 			swipeRefreshLayout;
	/**
	 * Rows asked for per request. A reply shorter than this marks the last page.
	 */
	private int							pageSize = 30;
	/**
	 * Cleared when a page comes back short or empty, which stops onScroll from asking again. Only
	 * a refresh sets it back to true.
	 */
	private boolean						isLoadMore = true;
	/** Rows the server sent so far; the logged-in user's own row is not one of them. */
	private int							serverRows = 0;
	
	//Message, Notification and Progname
	private Message 					msgQueue = null;
	/**
	 * Set by onStart when it sends a queued message, so that AddMessage shows the chat submit
	 * alert instead of the mention alert.
	 */
	private boolean						isShowNotificationBar = false;
	private String						strNotificationBar = "";
	private String						progName = "";

    RelativeLayout      rlParent;
    /**
     * The top padding of rlParent is twice this value while the action bar shows, and zero while
     * it is hidden.
     */
    int 		   			  actionBarHeight = 0;
    
    
	/**
	 * Creates a new instance of the followers fragment
	 * 
	 * @param oProgId
	 * @param progName
	 * 
	 * @return the fragment
	 **/
	public static FragmentFollowers newInstance(String oProgId, String progName) {
		FragmentFollowers frag = new FragmentFollowers();

		try {
			Bundle args = new Bundle();
			args.putString(BUNDLE_EXTRA_PROG_ID, oProgId);
			args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
			frag.setArguments(args);
			// Clears the shared mention map so a new fragment never sends mentions gathered for an
			// earlier one.
			mapMentionsTokens.clear();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return frag;
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
    		Log.e(TAG, "OnCreate called");
    		
    		// Arguments from newInstance come first; values found in savedInstanceState then
    		// override them.
    		Bundle args = getArguments();
			if(args != null){
				progId 		= args.getString(BUNDLE_EXTRA_PROG_ID);
				progName 	= args.getString(BUNDLE_EXTRA_PROG_NAME);
			}

    		mapMentionsTokens.clear();
    		
    		if(savedInstanceState != null){
    			if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_ID)){
    				progId = savedInstanceState.getString(BUNDLE_EXTRA_PROG_ID);
    			}
    			
    			if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_NAME)){
    				progName = savedInstanceState.getString(BUNDLE_EXTRA_PROG_NAME);
    			}
    		}
    		
    		// Messages go to the program's schedule, as the local database holds it for progId.
    		ProgDataSource progDataSource = new ProgDataSource(getActivity());
    		progDataSource.open();
    		scheduleId = progDataSource.getScheduleIdByProgId(progId);
    		progDataSource.close();
    		
    	 }catch(Exception e){
			 Log.e(TAG, e);
		 }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i(TAG,"onCreateView called");
        View rootView = inflater.inflate(R.layout.fragment_followers, container, false);
        
        try{
        	// Written to the static field here, so mentionUser and the tasks use the activity of
        	// the latest created view.
        	activity              = getActivity();
			mapMentionsTokens.clear();

			// These preferences supply user_name and user_image to checkForUserRow and to
			// SetMentionsAsync.
			sharedPref            = activity.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			typeface              = CustomFont.get(activity);
			screenWidth           = Util.getScreenWidth(activity);
	        inputMgr              = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        
	        //---------- Initialising Image Width ---------- 
	    	imgWidthUser  = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
	    	
	        loaderSend        = (ProgressBar) rootView.findViewById(R.id.loader_send); 
	        
	        loader            = (FrameLayout) rootView.findViewById(R.id.loader_followers);
	        loaderMore        = (FrameLayout) rootView.findViewById(R.id.loader_followers_more);
	        txtNoData         = (TextView)  rootView.findViewById(R.id.txt_no_followers);
	        txtNoData.setTypeface(typeface);
	        
	        //Sending Message
	        flSendBtn         = (FrameLayout) rootView.findViewById(R.id.fl_send_btn);
	        flSendBtn.setOnClickListener(this);
	        rlSendLayout      = (RelativeLayout) rootView.findViewById(R.id.rl_send_followers);
	        editMessage       = (EditTextEmoji) rootView.findViewById(R.id.edit_message);
	        editMessage.setTypeface(typeface);
	        // The constructor registers the handler as a text watcher on the box, so no reference
	        // to it needs to be kept.
	        new EmoticonHandler(editMessage);
	        editMessage.setOnClickListener(this);
	        
	        //Followers
	        lvFollowers       = (ListView) rootView.findViewById(R.id.lv_followers);
	        lvFollowers.setOnScrollListener(this);
	        
	        txtShowFollower   = (TextView) rootView.findViewById(R.id.txt_show_followers);
	        txtShowFollower.setVisibility(View.VISIBLE);
	        txtShowFollower.setText("People following "+progName);
	        txtShowFollower.setTypeface(typeface);
	        
	        //Smiley
	        smileyLayout      = (RelativeLayout) rootView.findViewById(R.id.rl_smiley_mentions);
	        flSmiley          = (FrameLayout) rootView.findViewById(R.id.fl_smiley);
	        flSmiley.setOnClickListener(this);
	        flKeyboard        = (FrameLayout) rootView.findViewById(R.id.fl_keyboard);
	        flKeyboard.setOnClickListener(this);
	        
	        GridView gvEmojis = (GridView) rootView.findViewById(R.id.gridview_faces);
			EmojisAdapter mAdapter = new EmojisAdapter(activity, EmojiUtils.FACES, "s");
			gvEmojis.setAdapter(mAdapter);
			// Appends the tapped emoji code to the end of the text rather than at the cursor, then
			// moves the cursor to the end. A position outside FACES is logged and appends an empty
			// sequence.
			gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CharSequence emojiCode = "";
					try{
						emojiCode = EmojiUtils.FACES[position];
					}catch(Exception e){
						Log.e(TAG,e);
					}

					Log.e(TAG,"EmojiCode: " + emojiCode);
					String value = editMessage.getText().toString() + emojiCode;
					Log.e(TAG,"EmojiCode: " + value);
					
					editMessage.setText(value);
					editMessage.setSelection(value.length());
				}
			});

            rlParent          = (RelativeLayout) rootView.findViewById(R.id.rl_followers);
            actionBarHeight   = Util.getActionBarHeight((ActionBarActivity)getActivity());
            // This is the same padding that onStart and onUpOrCancelMotionEvent restore whenever
            // they show the action bar.
            rlParent.setPadding(0, actionBarHeight*2, 0, 0);
            ((ObservableListView) lvFollowers).setScrollViewCallbacks(this);
            
            
            //Implementing Pull to Refresh functionality  
	        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh_layout);
	        swipeRefreshLayout.setColorSchemeColors( Color.parseColor("#ed037c"),
	        		                  Color.parseColor("#c40053"),
	        		                  Color.parseColor("#51af50"));
	        
	        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

	        	@Override
	        	public void onRefresh() {
	        		Log.e(TAG, "RefreshingNumber");
	        		// Pull-to-refresh refetches the first page through LoadRefreshAsync, which
	        		// replaces the rows.
	        		new LoadRefreshAsync().execute(ASYNC_LOAD_FOLLOWERS);
	        }}); 
			
        }catch(Exception e){
        	Log.e(TAG,"");
        }

        return rootView;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		
		try{
			// The instance is kept across configuration changes. This method attaches a fresh
			// adapter each time it runs, and keeps the rows once the first page was asked for.
			setRetainInstance(true);
			
				try{
					// If no load has been started yet, the rows are cleared so the adapter begins
					// empty. Otherwise a recreated view shows the retained rows without fetching
					// them again.
					if(!isLoaded)
						arrFollowers.clear();
					// A new adapter is needed because each onCreateView creates a new ListView.
					adapterFollowers = new FollowerAdapter(activity, arrFollowers, imgWidthUser);
					lvFollowers.setAdapter(adapterFollowers);
				}catch(Exception e){
					Log.e(TAG, e);
				}
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}
    
    @Override
	 public void onSaveInstanceState(Bundle bundle) {
		 super.onSaveInstanceState(bundle);
		 Log.i(TAG, "onSaveInstance");
		 try{
			 // Saved so that onCreate can restore progId and progName, overriding the arguments.
			 bundle.putString(BUNDLE_EXTRA_PROG_ID, progId);
			 bundle.putString(BUNDLE_EXTRA_PROG_NAME, progName);
		 }catch(Exception e){
			 Log.e(TAG, e);
		 }
	 }
    
    @Override
    public void onStart() {
    	super.onStart();
    	try{
    		
    		// Only the page currently shown restores the action bar and padding when it starts.
    		if(rlParent != null && isFragVisible){
    			//Show Actionbar
    			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
    			rlParent.setPadding(0, actionBarHeight*2, 0, 0);
    			ab.show();
    			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    		}
    		
    		// A message queued while there was no token is sent once a token exists, for example
    		// after returning from RegisterHome. msgQueue is cleared so the message goes out only
    		// once.
    		if(!Util.isEmptyString(Util.getUserTokenNew(activity)) && msgQueue != null){
	    		isShowNotificationBar = true;
	    		strNotificationBar = getResources().getString(R.string.txt_chat_submit_alert);
	    		
	    		new AddMessage().execute(msgQueue);
				msgQueue = null;
	    	}
    	}catch(Exception e){
    		Log.e(TAG, e);
    	}
    }
    
    private void sendMessage(){
    	try{
    		// Trimmed before the empty check, so a whitespace-only message is not sent and the box
    		// keeps its text.
    		String strMsg = editMessage.getText().toString().trim();
    		editMessage.append("");
    		
    		if(!Util.isEmptyString(strMsg)){
    			
    			Message msg   = new Message(strMsg);
    			
    			// Without a token, the message is parked in msgQueue and registration is opened;
    			// onStart sends it later. A second message sent before then replaces the first.
    			if(!Util.isEmptyString(Util.getUserTokenNew(activity))){
    				new AddMessage().execute(msg);
    			}else{
    				msgQueue = msg;
    	    		Intent intent = new Intent(activity, RegisterHome.class);
    				startActivity(intent);
    				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    			}
    				
    			// The box is cleared both when the message is sent and when it is queued.
    			editMessage.setText("");
    		}else{
    			Log.i(TAG, "Empty Message");
    		}
    	}catch(Exception e){
    		Log.e(TAG, e);
    	}
    }
    
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
				// The smiley panel and the send layout are hidden before the checks, so they are
				// gone even when the device is offline or the user is blocked.
				case R.id.fl_send_btn:
					smileyLayout.setVisibility(View.GONE);
					rlSendLayout.setVisibility(View.GONE);
					
					if(InternetConnectivity.isInternetConnected(activity)){
						// A blocked user sees the block message and nothing is sent.
						if(Util.isUserBlock(activity)){
							Util.showUserBlockMessage(activity, "", "", true);
						}else{
							sendMessage();
						}
					}else{
						Util.showToastNoInternet(activity);
					}
					break;
					
				// Tapping the text box swaps the keyboard button back to the smiley button and
				// closes the emoji panel.
				case R.id.edit_message:
					smileyLayout.setVisibility(View.GONE);
					flKeyboard.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					break;
						
				case R.id.fl_smiley:
					// The emoji panel needs a user token; without one, registration opens instead.
					if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
						Intent intent = new Intent(activity, RegisterHome.class);
						startActivity(intent);
					}else{
						flKeyboard.setVisibility(View.VISIBLE);
						flSmiley.setVisibility(View.GONE);
						
						inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
						// Each tap toggles the emoji panel while the keyboard is hidden.
						if (smileyLayout.getVisibility() == View.VISIBLE) {
							smileyLayout.setVisibility(View.GONE);
						}else{
							smileyLayout.setVisibility(View.VISIBLE);
						}	
					}
									
					break;
					
				case R.id.fl_keyboard:
					flKeyboard.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					break;	
			}
		}catch(Exception e){
			Log.e(TAG,e);
		}	
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// A first visible row of 0 means the list has not scrolled off its top. Because of this, a
		// first layout that fits every row on screen never starts a load-more.
		if(firstVisibleItem > 0){
			try{
				// Example: with 30 rows and a threshold of 4, this fires once the first visible
				// row plus the visible count reaches 26, such as 18 plus 8. The flag `loading` is
				// set in onPreExecute, which runs inside execute on the UI thread, so the scroll
				// callbacks that follow cannot start a second load.
				if (!loading && (totalItemCount - beforeThreshold) <= (firstVisibleItem+visibleItemCount) && isLoadMore){
	            	new LoadMoreAsync().execute(ASYNC_LOAD_FOLLOWERS);
	            	Log.e(TAG, "Load more async called");
	            }else{
	            	Log.e(TAG, "Load more async not called");
	            }
			}catch (Exception e){
				Log.e(TAG, e);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	//======================================== EmoticonHandler ========================================
	private class EmoticonHandler implements TextWatcher {
		private final EditText mEditor;
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

		public EmoticonHandler(EditText editor) {
			mEditor = editor;
			mEditor.addTextChangedListener(this);
		}

		/**
		 * Replaces the current selection with the emoticon text and covers that text with an
		 * ImageSpan of the given drawable.
		 */
		public void insert(String emoticon, int resource) {
			
			Drawable d = mEditor.getResources().getDrawable(resource);
			// An ImageSpan draws its drawable within these bounds, so the bounds set the drawn
			// size of the emoticon.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			int start = mEditor.getSelectionStart();
			int end = mEditor.getSelectionEnd();
			Editable message = mEditor.getEditableText();
			message.replace(start, end, emoticon);
			// Exclusive-exclusive boundaries keep text typed right before or after the emoticon
			// outside the span.
			message.setSpan(span, start, start + emoticon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// A count of zero means nothing is replaced, which is a pure insertion, so no span can
			// lose text.
			if (count <= 0) {
				return;
			}
			int end = start + count;
			Editable message = mEditor.getEditableText();
			ImageSpan[] list = message.getSpans(start, end, ImageSpan.class);

			for (ImageSpan span : list) {
				int spanStart = message.getSpanStart(span);
				int spanEnd = message.getSpanEnd(span);
				// The overlap test is strict. Example: a span over 5–7 with a deletion of 6–7 is
				// recorded. A span ending at 6 with a deletion starting at 6 fails 6 > 6 and is
				// kept.
				if ((spanStart < end) && (spanEnd > start)) {
					mEmoticonsToRemove.add(span);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			Editable message = mEditor.getEditableText();

			for (ImageSpan span : mEmoticonsToRemove) {
				// The span is removed first. If the edit already took all of its text, start
				// equals end and nothing is left to delete; otherwise the leftover characters are
				// deleted so no partial emoticon text remains.
				int start = message.getSpanStart(span);
				int end = message.getSpanEnd(span);
				message.removeSpan(span);
				if (start == end) {
					continue;
				}
				message.delete(start, end);
			}
			// Emptied so the next edit starts with nothing recorded.
			mEmoticonsToRemove.clear();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	
	//======================================== AddMessage ========================================
	private class AddMessage extends AsyncTask<Message,Void,Message>{

		/**
		 * The raw server reply, kept so onPostExecute can act only when a reply arrived.
		 */
		String strMessage = null;
		@Override
		protected Message doInBackground(Message... arg0) {
			Message msgResult = null;
			try{
				if(arg0 != null){
					if(arg0[0] != null){
						             // The raw reply is parsed into a Message marked as the user's
						             // own. If the reply fails to parse, msgResult stays null and
						             // onPostExecute only hides the spinner.
						             strMessage = ChatRoomApi.sendMessageNew(activity, scheduleId, arg0[0], 1, 2);
				
						try{
							JSONObject jsonMsg = new JSONObject(strMessage);
							msgResult          = ChatRoomApi.getMessageFromJson(jsonMsg);
							msgResult.setMine(true);
						}catch(Exception e){
							Log.e(TAG,e);
						}
					}
				}
			}catch(Exception e){
				Log.e(TAG,e);
			}
			return msgResult;
		}
		
		@Override
	    protected void onPostExecute(Message msgResult) {			
			try{
				if(!Util.isEmptyString(strMessage)){
					if(msgResult != null){
						// Hands the posted message and progId to the static
						// FragmentChatRoom.updateChatFromOut.
						FragmentChatRoom.updateChatFromOut(msgResult,progId);
						flKeyboard.setVisibility(View.GONE);
			    		smileyLayout.setVisibility(View.GONE);
			    		flSmiley.setVisibility(View.VISIBLE);
						InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 	              
			            inputMethodManager.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
			            
			            // A message sent from the queue shows the chat submit alert once and then
			            // resets the flag; a direct send shows the mention alert.
			            if(isShowNotificationBar){
			            	Util.showToast(activity, strNotificationBar);
			            	isShowNotificationBar = false;
			            	strNotificationBar = "";
			            }else{
			            	Util.showToast(activity, getResources().getString(R.string.txt_mention_submit_alert));
			            }
			            
			            
			            // Mentions are sent only after the message has posted, because they carry
			            // its id. The map is then emptied so the same mentions are not sent twice.
			            if(mapMentionsTokens.size() > 0){
				            new SetMentionsAsync().execute(
				            		sharedPref.getString("user_name", ""), //String UserName
				        			Util.getMentionsStringFromMap(mapMentionsTokens, msgResult.getMessage()), //String Mentions
				        			scheduleId,
				        			msgResult.getId()); //String msgId
				            mapMentionsTokens.clear();
			            }
					}
				}
			}catch(Exception e){
				Log.e(TAG,e);
			}finally{
				// The send spinner is hidden whatever the outcome.
				if(loaderSend != null)
					loaderSend.setVisibility(View.GONE);
			}  
	    }

		@Override
		protected void onPreExecute() {
			 if(loaderSend != null)
				 loaderSend.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Used to modify/add mentions in the edittext control.
	 * 
	 * @param strMention
	 * @param otherUserToken
	 */
	public static void mentionUser(final String strMention,final String otherUserToken) {
		try{
			// Ignores an empty mention, and does nothing when no activity is stored or the
			// activity is finishing.
			if(!Util.isEmptyString(strMention) && activity != null && !activity.isFinishing()){
				// Runs on the UI thread because it changes views.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							String userToken = Util.getUserTokenNew(activity);
							
							rlSendLayout.setVisibility(View.VISIBLE);
							// Mentioning yourself puts empty mention text in the box, but your
							// token is still recorded in the map below.
							if(userToken.equals(otherUserToken)){
								Util.mentionOtherUser(activity, editMessage, "");
							}else{
								Util.mentionOtherUser(activity, editMessage, strMention);
							}
							// Keyed by token, so the user's latest mention text replaces any
							// earlier one.
							mapMentionsTokens.put(otherUserToken, strMention);
							
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});	
			}
		}catch(Exception e){
			Log.e(TAG, e);
		}
	}
	
	
		/**
	     * Method checks if backpress is allowed or not
	     * @return boolean
	     */
		public boolean allowBackPressed(){
			// Returns true when the emoji panel is hidden or was never created. Otherwise it
			// closes the panel, restores the smiley button and returns false, which consumes the
			// back press. An exception also returns true, so an error never blocks back.
			boolean backPress = false;
			try{
				if(smileyLayout != null){
					if (smileyLayout.getVisibility() == View.GONE) {
						backPress = true;
					} else {
						smileyLayout.setVisibility(View.GONE);
						flSmiley.setVisibility(View.VISIBLE);
						flKeyboard.setVisibility(View.GONE);
						backPress = false;
					}
				}else{
					backPress = true;
				}
			}catch(Exception e){
				Log.e(TAG, e);
				backPress = true;
			}	
			return backPress;
		}
	   
		
		@Override
		public void onPause() {
			super.onPause();
			try{
				// Hides the soft keyboard whenever the fragment pauses.
				InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        if(inputMgr != null){
		        	inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		        }
			}catch(Exception e){
				Log.e(TAG, e);
			}
		}
    
		@Override
		public void setMenuVisibility(boolean isVisible) {
			super.setMenuVisibility(isVisible);
			try{
				if(isVisible){
					isFragVisible = true;
					rlParent.setPadding(0, actionBarHeight*2, 0, 0);
					
					Log.e(TAG,"setMenuVisibility: visible");
					FlurryAgent.logEvent("Tab ProgramFollowers");
					
					if(isLoaded){
						checkForUserRow();
					}else{
						isLoaded = true;
						new LoadAsync().execute(ASYNC_LOAD_FOLLOWERS);
					}
				}else{
					isFragVisible = false;
					Log.e(TAG,"setMenuVisibility: hidden");
					
					//Hide keypad
					try{
						InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				        if(inputMgr != null){
				        	inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				        }
					}catch(Exception e){
						Log.e(TAG, e);
					}
				}
			}catch(Exception e){
				Log.e(TAG, e);
			}
		}
	
		//======================================== LoadAsync ========================================
		class LoadAsync extends AsyncTask<String, Void,List<Follower>> {
	
			/**
			 * Slot 0 is set to the tag only when doInBackground actually fetched, and
			 * onPostExecute acts only when it is set.
			 */
			String[] aResult = new String[2];
	
			@Override
			protected List<com.synoto.icouch.bean.Follower> doInBackground(String... params) {
				List<Follower> arrFollowersAsync = null;
				try{
					if(params != null && params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						// The first page always starts at offset 0.
						arrFollowersAsync     = ChatRoomApi.getFollowersByProgram(activity, progId, 0L, pageSize);
						
						if(arrFollowersAsync != null){
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}
				return arrFollowersAsync;
			}
	
			@Override
			protected void onPostExecute(List<Follower> arrFollowersAsync) {
				try{
					if(aResult != null && aResult[0] != null){
						if(aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
							
							if(arrFollowersAsync != null && arrFollowersAsync.size() > 0){
								// Set before checkForUserRow adds the user's own row, so the count
								// holds only server rows.
								serverRows = arrFollowersAsync.size();
								arrFollowers.addAll(arrFollowersAsync);
								adapterFollowers.notifyDataSetChanged();
								checkForUserRow();
								lvFollowers.setVisibility(View.VISIBLE);
								txtNoData.setVisibility(View.GONE);
								
								//Setting loadmore to false
								if(arrFollowersAsync.size() < pageSize){
									isLoadMore = false;
								}
							}else{
								// An empty or failed first load shows the no-data text instead of
								// the list.
								isLoadMore = false;
								lvFollowers.setVisibility(View.GONE);
								txtNoData.setVisibility(View.VISIBLE);
							}
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}finally{
					// Reset in finally so paging can run again even after an error.
					loading = false;
					if(loader != null){
						loader.setVisibility(View.GONE);
					}
				}
			}
	
			@Override
			protected void onPreExecute() {
				loading = true;
				if(loader != null){
					loader.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		//======================================== LoadMoreAsync ========================================
		class LoadMoreAsync extends AsyncTask<String, Void,List<Follower>> {
	
			String[] aResult = new String[2];

			@Override
			protected List<com.synoto.icouch.bean.Follower> doInBackground(String... params) {
				List<Follower> arrFollowersAsync = null;
				try{
					if(params != null && params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						long offset          = 0;
						
						if(arrFollowers != null){
							// The next page starts right after the rows the server sent. With 30 rows
							// loaded, the request asks for offset 30 and up to pageSize more.
							offset = serverRows;
						}
						
						arrFollowersAsync     = ChatRoomApi.getFollowersByProgram(activity, progId, offset, pageSize);
						
						Log.i(TAG, "Offset value: " + offset);
						if(arrFollowersAsync != null){
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}
				return arrFollowersAsync;
			}
	
			@Override
			protected void onPostExecute(List<Follower> arrFollowersAsync) {
				try{
					if(aResult != null && aResult[0] != null){
						if(aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
							
							if(arrFollowersAsync != null && arrFollowersAsync.size() > 0){
								// Pages add up. Example: 30 rows then 30 more gives 60, and the
								// next request starts at offset 60.
								serverRows += arrFollowersAsync.size();
								arrFollowers.addAll(arrFollowersAsync);
								adapterFollowers.notifyDataSetChanged();
								// Removes the user's row if the new page holds one and keeps a
								// single copy at the top.
								checkForUserRow();
								Log.e(TAG, "chat updated");
								
								//Setting loadmore to false
								if(arrFollowersAsync.size() < pageSize){
									isLoadMore = false;
								}
							}else{
								// An empty or failed page stops further paging, but the list stays
								// shown.
								isLoadMore = false;
							}
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}finally{
					loading = false;
					if(loaderMore != null){
						loaderMore.setVisibility(View.GONE);
					}
				}
			}
	
			@Override
			protected void onPreExecute() {
				loading = true;
				if(loaderMore != null){
					loaderMore.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		//======================================== LoadRefreshAsync ========================================
		class LoadRefreshAsync extends AsyncTask<String, Void,List<Follower>> {
	
			String[] aResult = new String[2];
	
			@Override
			protected List<com.synoto.icouch.bean.Follower> doInBackground(String... params) {
				List<Follower> arrFollowersAsync = null;
				try{
					if(params != null && params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						arrFollowersAsync     = ChatRoomApi.getFollowersByProgram(activity, progId, 0L, pageSize);
						
						if(arrFollowersAsync != null){
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}
				return arrFollowersAsync;
			}
	
			@Override
			protected void onPostExecute(List<Follower> arrFollowersAsync) {
				try{
					if(aResult != null && aResult[0] != null){
						if(aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)){
							
							if(arrFollowersAsync != null && arrFollowersAsync.size() > 0){
								// Rows are replaced only when the refresh returns data. An empty
								// reply keeps the old rows and hides the list behind the no-data
								// text.
								arrFollowers.clear();
								arrFollowers.addAll(arrFollowersAsync);
								serverRows = arrFollowersAsync.size();
								// Paging is turned back on for the fresh first page, then turned
								// off below if that page was short.
								isLoadMore = true;
								adapterFollowers.notifyDataSetChanged();
								checkForUserRow();
								lvFollowers.setVisibility(View.VISIBLE);
								txtNoData.setVisibility(View.GONE);
								
								//Setting loadmore to false
								if(arrFollowersAsync.size() < pageSize){
									isLoadMore = false;
								}
							}else{
								isLoadMore = false;
								lvFollowers.setVisibility(View.GONE);
								txtNoData.setVisibility(View.VISIBLE);
							}
						}
					}
				}catch(Exception e){
					Log.e(TAG, e);
				}finally{
					// The refresh spinner stops whatever the outcome.
					swipeRefreshLayout.setRefreshing(false);
				}
			}
	
			@Override
			protected void onPreExecute() {
				swipeRefreshLayout.setRefreshing(true);
			}
		}

		
		/**
		 * Moves the currently logged in user to the top of the followers list
		 * if the user follows the program.
		 */
		private void checkForUserRow(){
			try{
				
				//Getting the userToken
				String userToken = Util.getUserTokenNew(activity);
				// The server lists a follower by TokenNumber, the user's old-form token
				String userTokenOld = Util.getUserTokenOld(activity);
				
				// This runs only with a logged-in token and a non-empty list. Every row whose token
				// matches either form, ignoring case, is removed before the user is re-added, so a
				// later page holding the user adds no second row.
				if(!Util.isEmptyString(userToken) && arrFollowers != null && arrFollowers.size() > 0){
					
					//Iterating in arr followers
					Follower follower = null;
					for(int i=0;i<arrFollowers.size();i++){
						follower = arrFollowers.get(i);
						if(userToken.equalsIgnoreCase(follower.getUserToken()) || userTokenOld.equalsIgnoreCase(follower.getUserToken())){
							// Stepping i back keeps the index on the element that moved into the
							// removed slot. Example: with [A, U, B], removing U at 1 puts i at 0,
							// the loop raises it to 1, and B is still checked.
							arrFollowers.remove(i--);
						}
					}
					
					//Adding to arr follower(logged in user)
					if(isFollowProgram(progId)){
						follower = new Follower();
						follower.setUserName(sharedPref.getString("user_name", ""));
						follower.setImage(sharedPref.getString("user_image", ""));
						follower.setUserToken(userToken);
						
						// Inserting at index 0 puts the user's own row first, built from the saved
						// name, image and token.
						arrFollowers.add(0, follower);
					}
					
					//Updating adapter
					if(adapterFollowers != null ){
						adapterFollowers.notifyDataSetChanged();
					}
				}
				
			}catch(Exception e){
				Log.e(TAG, e);
			}catch(Error e){
				Log.e(TAG, e);
			}
		}
		
		
		/**
		 * Used to check if the user follows the program
		 * 
		 * @param progId
		 * @return true if the program is followed
		 */
		private boolean isFollowProgram(String progId){
			// Any failure opening or reading the database returns false, which leaves the user's
			// row out.
			boolean isFollow   = false;
			try{
				//Database
		        ProgDataSource progDataSource = new ProgDataSource(activity);
			    progDataSource.open();
			    isFollow = progDataSource.isFollowProg(progId);
		        progDataSource.close();	
			}catch(Exception e){
				Log.e(TAG, e);
			}catch(Error e){
				Log.e(TAG, e);
			}
			
			return isFollow;
		}
	
		@Override
		public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
			// do nothing
		}
	    
		@Override
		public void onDownMotionEvent() {
			// do nothing
		}
	
	
		/**
		 * An upward scroll hides the action bar and drops the top padding, but only when the list
		 * is long enough. A downward scroll shows the bar and restores the padding of twice its
		 * height.
		 */
		@Override
		public void onUpOrCancelMotionEvent(ScrollState scrollState) {
			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
			try{
				if (scrollState == ScrollState.UP) {
				if (ab.isShowing() && isActionBarHideEnabled()) {      
						//Hide Actionbar
						rlParent.setPadding(0, 0, 0, 0);
						ab.hide();
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}
				} else if (scrollState == ScrollState.DOWN) {
					if (!ab.isShowing()) {
						//Show Actionbar
						rlParent.setPadding(0, actionBarHeight*2, 0, 0);
						ab.show();
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					}
				}
			}catch(Exception e){
				Log.e(TAG,e.getMessage());
			}
	
		}
		
		
		/**
		 * Returns false when the last row is visible and its bottom fits within the list height
		 * plus twice the bar height, meaning that hiding the bar would not reveal more rows;
		 * otherwise returns true. Example: a height of 1000, a bar of 100 and a bottom of 1150
		 * give 1150 ≤ 1200, so the result is false. An exception also returns false.
		 */
		private boolean isActionBarHideEnabled(){
			boolean isListDataSufficient  = false;
			try{
				if(lvFollowers != null){
	                int last = lvFollowers.getLastVisiblePosition();
                
	                // Children exist only for visible rows, so subtracting the first visible
	                // position turns the list position into a child index.
	                if((last == lvFollowers.getCount()-1) && (lvFollowers.getChildAt(last - lvFollowers.getFirstVisiblePosition()).getBottom() <= lvFollowers.getHeight() + (actionBarHeight*2))) {
	                	                	
	                	return false;               
	                }
	                
	                //Considering the list has enough data.
	                isListDataSufficient = true;
	                
				}
			}catch(Exception e){
				Log.e(TAG,e.getMessage());
			}
			
			return isListDataSufficient;
		}
		
		//======================================== SetMentionsAsync ========================================
		private class SetMentionsAsync extends AsyncTask<String, Void, String []>{

			@Override
			protected String[] doInBackground(String... arg0) {
				String[] result = new String[2];
				try{
					// The arguments are, in order, the user name, the mentions string, scheduleId
					// and the message id, as AddMessage passes them. The result array stays empty
					// and is not used.
					ChatRoomApi.setMentions(activity, arg0[0],arg0[1], arg0[2], arg0[3]);

				}catch(Exception e){
					Log.e(TAG,e);
				}
				return result;
			}
			
			@Override
		    protected void onPostExecute(String[] result) {		
				
			}

			@Override
			protected void onPreExecute() {
				
			}
			
		}
}
