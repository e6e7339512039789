/*
 * Drives a program's chat-room tab. The newest page arrives through a Volley request into a static
 * message list, and LoadMoreAsync adds older pages as the top rows come into view. Text, stickers,
 * likes, deletes, mentions and the team answer each run in small AsyncTasks that change the list
 * on the UI thread. Tab visibility triggers check-in and the first load, so nothing is fetched
 * before the tab shows. The list, adapter, list view and activity are static so other screens can
 * reach them through the static methods, which is why each new view clears the list. Text sent
 * without a token waits in msgQueue until onStart.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.MessageAdapter;
import com.synoto.icouch.adapter.StickerAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.UserDetailsApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.RoomQuiz;
import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.interfaces.DialogActivities;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.quadator.app.CaptureImage;
import com.quadator.app.ProfilePage;
import com.quadator.app.R;
import com.quadator.app.RegisterHome;
import com.quadator.app.ZoomImageViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A program's chat room: the chat list (newest at the bottom, older pages loaded on scrolling to
 * the top), sending text, emoji, stickers and photos (through CaptureImage), and the room's team
 * question (DialogRoomQuiz). Other screens that post into the room or change one of its messages
 * update the list through the static methods.
 */
public class FragmentChatRoom extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		ChatActivities, DialogActivities {

	private static final String TAG = "FragmentChatRoom::";

	/**
	 * Argument keys; whoever creates this fragment must put the values under these names, and
	 * onCreate reads them once.
	 */
	protected static final String BUNDLE_EXTRA_PROG_ID = "progId";
	protected static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";
	protected static final String BUNDLE_EXTRA_CHAT_SCHEDULE_ID = "chatScheduleId";
	protected static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	protected static final String BUNDLE_EXTRA_ROOM_ID = "roomId";
	protected static final String BUNDLE_EXTRA_ROOM_QUIZ_DONE = "isRoomQuizDone";
	protected static final String BUNDLE_EXTRA_QUIZ_SCHEDULE_ID = "quizScheduleId";

	// the chat list type of api_chats
	private static final int LIST_TYPE_CHAT = 1;
	/**
	 * Request codes for startActivityForResult, told apart again in onActivityResult.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PICTURE = 1889;

	/**
	 * Static so the static update methods can reach them. They belong to the chat room created
	 * last; progId tells whose chat they hold.
	 */
	private static FragmentActivity activity;
	private static ListView lvMessages;
	/**
	 * Static, so a new chat room shares this list with any earlier one; onCreateView clears it
	 * before use.
	 */
	private static ArrayList<Message> arrMessages = new ArrayList<Message>();
	private static MessageAdapter adapterMessages;
	private static TextView txtNoChat;
	private static String progId = "";

	/**
	 * scheduleId is the program's own. chatScheduleId is used by every chat call, while
	 * quizScheduleId and roomId serve only the team question.
	 */
	private String scheduleId = "", chatScheduleId = "", progName = "", roomId = "", quizScheduleId = "";
	private boolean isRoomQuizDone = false;
	/**
	 * Kept so that submitQuiz can pick the code of the chosen answer.
	 */
	private RoomQuiz roomQuiz = null;

	private FrameLayout loader = null, loaderMore = null;
	private FrameLayout flSendBtn, flSmiley, flKeyboard, flSticker, flPhoto;
	private RelativeLayout smileyLayout, stickerLayout;
	private EditTextEmoji editMessage;
	public ProgressBar loaderSend;

	private ArrayList<Sticker> arrStickers = new ArrayList<Sticker>();
	private StickerAdapter adapterStickers;
	private boolean isStickersLoaded = false;

	private InputMethodManager inputMgr;
	private SharedPreferences sharedPref;
	private Typeface typeface;
	private String[] arrChatLongPress = null;
	/**
	 * Pixel widths derived from the screen width and passed to MessageAdapter for user images and
	 * memes.
	 */
	private int imgWidthUser, imgWidthMeme;
	/**
	 * pageSize is both the page length asked for and the test for the last page, since a shorter
	 * reply ends paging. visibleThreshold is how near the top the first visible row must be to
	 * start the next fetch.
	 */
	private int pageSize = 30;
	private int visibleThreshold = 3;
	/**
	 * loading starts true so onScroll cannot load older chats before the first page has arrived.
	 */
	private boolean loading = true, isLoadMore = true, isLoaded = false;
	/**
	 * Holds at most one unsent message; a second send before login overwrites the first.
	 */
	private Message msgQueue = null;
	/**
	 * Set in onStart when the queued message goes out, so AddMessage shows the submitted toast
	 * once the message is stored and then clears both.
	 */
	private boolean isShowNotificationBar = false;
	private String strNotificationBar = "";
	/**
	 * Maps each mentioned user's token to the mention text for the message being typed; it is sent
	 * after the message is stored and cleared then.
	 */
	private Map<String, String> mapMentionsTokens = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle args = getArguments();
			if (args != null) {
				progId = args.getString(BUNDLE_EXTRA_PROG_ID);
				scheduleId = args.getString(BUNDLE_EXTRA_SCHEDULE_ID);
				chatScheduleId = args.getString(BUNDLE_EXTRA_CHAT_SCHEDULE_ID);
				progName = args.getString(BUNDLE_EXTRA_PROG_NAME);
				roomId = args.getString(BUNDLE_EXTRA_ROOM_ID);
				isRoomQuizDone = args.getBoolean(BUNDLE_EXTRA_ROOM_QUIZ_DONE);
				quizScheduleId = args.getString(BUNDLE_EXTRA_QUIZ_SCHEDULE_ID);
			}
			// A program that shares its parent's chat names the parent's schedule; the others
			// chat on their own.
			if (Util.isEmptyString(chatScheduleId) || chatScheduleId.equals("0")) {
				chatScheduleId = scheduleId;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat_room, container, false);
		try {
			// Overwrites the static activity, so the static update methods act on the chat room
			// created last.
			activity = getActivity();
			sharedPref = activity.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			typeface = CustomFont.get(activity);
			inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			arrChatLongPress = getResources().getStringArray(R.array.arr_chat_long_press);
			int screenWidth = Util.getScreenWidth(activity);
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
			imgWidthMeme = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_MEME);

			loader = (FrameLayout) rootView.findViewById(R.id.loader_chat);
			loaderMore = (FrameLayout) rootView.findViewById(R.id.loader_chat_more);
			loaderSend = (ProgressBar) rootView.findViewById(R.id.loader_send);
			txtNoChat = (TextView) rootView.findViewById(R.id.txt_no_chat);
			txtNoChat.setTypeface(typeface);

			editMessage = (EditTextEmoji) rootView.findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);
			editMessage.setOnClickListener(this);
			flSendBtn = (FrameLayout) rootView.findViewById(R.id.fl_send_btn);
			flSendBtn.setOnClickListener(this);
			flPhoto = (FrameLayout) rootView.findViewById(R.id.fl_photo);
			flPhoto.setOnClickListener(this);
			flSticker = (FrameLayout) rootView.findViewById(R.id.fl_sticker);
			flSticker.setOnClickListener(this);
			flSmiley = (FrameLayout) rootView.findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);
			flKeyboard = (FrameLayout) rootView.findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);
			smileyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_smiley_chat);
			stickerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sticker_chat);

			lvMessages = (ListView) rootView.findViewById(R.id.lv_chat);
			lvMessages.setOnScrollListener(this);
			lvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					onItemLongPress(position);
					return true;
				}
			});
			// The shared list is emptied before the new adapter takes it, which drops any earlier
			// room's chats.
			arrMessages.clear();
			adapterMessages = new MessageAdapter(activity, this, arrMessages, 1, imgWidthMeme, imgWidthUser,
					progName, progId);
			lvMessages.setAdapter(adapterMessages);

			GridView gvEmojis = (GridView) rootView.findViewById(R.id.gridview_faces);
			gvEmojis.setAdapter(new EmojisAdapter(activity, EmojiUtils.FACES, "s"));
			gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// As on the other chat screens, the emoji goes at the end and the cursor after it.
					String value = editMessage.getText().toString() + EmojiUtils.FACES[position];
					editMessage.setText(value);
					editMessage.setSelection(value.length());
				}
			});

			GridView gvStickers = (GridView) rootView.findViewById(R.id.gridview_stickers);
			adapterStickers = new StickerAdapter(activity, arrStickers);
			gvStickers.setAdapter(adapterStickers);
			gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The panel closes before the send starts; the chosen sticker is read from
					// arrStickers at the clicked position.
					stickerLayout.setVisibility(View.GONE);
					if (InternetConnectivity.isInternetConnected(activity)) {
						new SendStickerAsync().execute(arrStickers.get(position));
					} else {
						Util.showToastNoInternet(activity);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// A message kept while the user had no token is sent once registration gave one.
			if (!Util.isEmptyString(Util.getUserTokenNew(activity)) && msgQueue != null) {
				isShowNotificationBar = true;
				strNotificationBar = getResources().getString(R.string.txt_chat_submit_alert);
				new AddMessage().execute(msgQueue);
				msgQueue = null;
			}
			// isMenuVisible is true only for the tab on screen, so only that tab checks in again
			// when the activity restarts.
			if (isMenuVisible()) {
				setCheckIn(true);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the shown tab checks out on stop; a hidden tab already checked out in
		// setMenuVisibility.
		if (isMenuVisible()) {
			setCheckIn(false);
		}
	}

	@Override
	public void setMenuVisibility(boolean isVisible) {
		super.setMenuVisibility(isVisible);
		try {
			// This runs on every visibility change, even before the view exists; setCheckIn then
			// does nothing because sharedPref is still null.
			setCheckIn(isVisible);
			if (isVisible) {
				FlurryAgent.logEvent("Tab ProgramChat");
				// The chat is fetched and the room's question asked the first time the tab shows.
				if (!isLoaded && lvMessages != null) {
					isLoaded = true;
					loadChats();
					// The team question is asked only when the arguments did not mark it done.
					if (!isRoomQuizDone) {
						new RoomQuizAsync().execute();
					}
				}
			} else if (inputMgr != null && activity.getCurrentFocus() != null) {
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Checks the user in to the room's schedule while the chat tab shows (onStart, or the tab
	 * picked), and out when it stops showing (onStop, or another tab picked); the live-chat popup
	 * (TransparentActivity) reads the pref. A tab shown before its view was made waits for onStart.
	 */
	private void setCheckIn(boolean isCheckIn) {
		if (sharedPref != null) {
			// commit writes synchronously, so the pref is in place before the server call starts.
			sharedPref.edit().putBoolean("checkInLiveChatRoom", isCheckIn).commit();
			new CheckInAsync().execute(isCheckIn);
		}
	}

	/**
	 * The newest page of the chat, fetched with Volley. The server sends the newest first; the list
	 * shows it at the bottom.
	 */
	private void loadChats() {
		try {
			// Reading uses the older token; with none stored, the request carries -1.
			String userToken = Util.getUserTokenOld(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			// The offset is always 0, because this call fetches the newest page and replaces the
			// list; LoadMoreAsync fetches the older pages.
			String url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=" + LIST_TYPE_CHAT + "&scheduleid=" + chatScheduleId + "&offset=0&pagesize=" + pageSize;
			// loading stays true until the reply arrives, which keeps onScroll from starting a
			// load-more.
			loading = true;
			loader.setVisibility(View.VISIBLE);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								ArrayList<Message> arrChats = ChatRoomApi.parseGetChats(response, chatScheduleId, progId);
								// Reversed so the newest message comes last: a reply ordered C, B,
								// A is held as A, B, C, and selecting index size minus 1 shows C
								// at the bottom.
								Collections.reverse(arrChats);
								arrMessages.clear();
								arrMessages.addAll(arrChats);
								adapterMessages.notifyDataSetChanged();
								// Fewer than pageSize rows means nothing older exists, so 12 of 30
								// stops paging; exactly 30 leaves paging on, and the next scroll
								// to the top asks again.
								if (arrChats.size() < pageSize) {
									isLoadMore = false;
								}
								showChats();
								lvMessages.setSelection(arrMessages.size() - 1);
							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								// Released in finally so paging and the loader recover even if
								// parsing throws.
								loading = false;
								loader.setVisibility(View.GONE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Chats Error: " + error.getMessage());
							// An error turns paging off for the rest of this fragment's life, and
							// the empty text shows if no messages are held.
							isLoadMore = false;
							loading = false;
							loader.setVisibility(View.GONE);
							showChats();
						}
					});
			AppContext.getInstance().addToRequestQueue(request);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private static void showChats() {
		// Exactly one of the list and the empty text is visible at a time.
		lvMessages.setVisibility(arrMessages.size() > 0 ? View.VISIBLE : View.GONE);
		txtNoChat.setVisibility(arrMessages.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adds a message sent from another screen (a reply, a mention, a photo) at the bottom of the
	 * chat, when the chat shown is that program's.
	 */
	public static void updateChatFromOut(Message msg, String msgProgId) {
		try {
			// The progId check keeps a message for another program out of this list. A null
			// adapter means no chat view has been made yet.
			if (msg != null && adapterMessages != null && progId != null && progId.equals(msgProgId)) {
				arrMessages.add(msg);
				adapterMessages.notifyDataSetChanged();
				showChats();
				lvMessages.setSelection(arrMessages.size() - 1);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public static void updateReplyCount(String msgId, long replyCount) {
		try {
			Message msg = getMessage(msgId);
			if (msg != null) {
				msg.setReplyCount(replyCount);
				adapterMessages.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public static void updateLikeCount(String msgId, boolean isLike, long likeCount) {
		try {
			Message msg = getMessage(msgId);
			if (msg != null) {
				msg.setLike(isLike);
				msg.setLikeCount(likeCount);
				adapterMessages.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public static void removeChat(String msgId) {
		try {
			Message msg = getMessage(msgId);
			if (msg != null) {
				arrMessages.remove(msg);
				adapterMessages.notifyDataSetChanged();
				showChats();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Linear search by id in which the first match wins; it returns null for an unknown id or an
	 * empty list, and the callers then change nothing.
	 */
	private static Message getMessage(String msgId) {
		for (Message msg : arrMessages) {
			if (msg.getId() != null && msg.getId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.fl_send_btn:
				smileyLayout.setVisibility(View.GONE);
				stickerLayout.setVisibility(View.GONE);
				if (InternetConnectivity.isInternetConnected(activity)) {
					// A blocked user gets the block message instead of a send.
					if (Util.isUserBlock(activity)) {
						Util.showUserBlockMessage(activity, "", "", true);
					} else {
						sendMessage();
					}
				} else {
					Util.showToastNoInternet(activity);
				}
				break;
			case R.id.edit_message:
				smileyLayout.setVisibility(View.GONE);
				stickerLayout.setVisibility(View.GONE);
				// Tapping the text field closes both panels and puts the smiley button back in
				// place of the keyboard button.
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				break;
			case R.id.fl_smiley:
				// Emoji, stickers and photos need a logged-in user; without one the user is sent
				// to RegisterHome instead.
				if (isRegistered()) {
					hideKeyboard();
					stickerLayout.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.VISIBLE);
					flSmiley.setVisibility(View.GONE);
					flKeyboard.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fl_keyboard:
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				// SHOW_FORCED toggles the soft keyboard open once the emoji panel has closed.
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case R.id.fl_sticker:
				if (isRegistered()) {
					hideKeyboard();
					smileyLayout.setVisibility(View.GONE);
					flKeyboard.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					// The sticker button toggles its panel. Stickers are fetched only when the
					// panel opens, and only until a non-empty list has arrived.
					if (stickerLayout.getVisibility() == View.VISIBLE) {
						stickerLayout.setVisibility(View.GONE);
					} else {
						stickerLayout.setVisibility(View.VISIBLE);
						if (!isStickersLoaded) {
							new GetStickersAsync().execute();
						}
					}
				}
				break;
			case R.id.fl_photo:
				if (isRegistered()) {
					showPhotoChoice();
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * When no new token is stored, this opens RegisterHome and returns false, and the callers then
	 * do nothing more.
	 */
	private boolean isRegistered() {
		if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
			startActivity(new Intent(activity, RegisterHome.class));
			return false;
		}
		return true;
	}

	private void hideKeyboard() {
		if (activity.getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void sendMessage() {
		try {
			String strMsg = editMessage.getText().toString().trim();
			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);
				if (!Util.isEmptyString(Util.getUserTokenNew(activity))) {
					new AddMessage().execute(msg);
				} else {
					// One message waits for login; onStart sends it.
					msgQueue = msg;
					startActivity(new Intent(activity, RegisterHome.class));
				}
				// The field is cleared whether the message was sent or queued.
				editMessage.setText("");
			} else {
				Log.i(TAG, "Empty Message");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A message the server stored: shown at the bottom of the chat.
	 */
	private void addSentMessage(Message msgResult) {
		// Marked as mine so onItemLongPress offers the delete menu for it.
		msgResult.setMine(true);
		arrMessages.add(msgResult);
		adapterMessages.notifyDataSetChanged();
		showChats();
		lvMessages.setSelection(arrMessages.size() - 1);
	}

	private class AddMessage extends AsyncTask<Message, Void, Message> {
		@Override
		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			try {
				// The chat settings type comes from prefs and is 2 when never saved.
				String strMessage = ChatRoomApi.sendMessageNew(activity, chatScheduleId, msg[0], 1,
						sharedPref.getInt("chatSettignsType", 2));
				// An empty reply, a parse failure or any exception leaves msgResult null, so
				// onPostExecute adds nothing and only hides the loader.
				if (!Util.isEmptyString(strMessage)) {
					msgResult = ChatRoomApi.getMessageFromJson(new JSONObject(strMessage));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return msgResult;
		}

		@Override
		protected void onPostExecute(Message msgResult) {
			try {
				if (msgResult != null) {
					FlurryAgent.logEvent("Chat Send");
					addSentMessage(msgResult);
					if (isShowNotificationBar) {
						Util.showToast(activity, strNotificationBar);
						isShowNotificationBar = false;
						strNotificationBar = "";
					}
					// Mentions need the stored message's id, so they are sent after it.
					if (mapMentionsTokens.size() > 0) {
						// Sends the user's name, the mention string built from the map and the
						// stored text, the chat schedule and the new message's id.
						new SetMentionsAsync().execute(sharedPref.getString("user_name", ""),
								Util.getMentionsStringFromMap(mapMentionsTokens, msgResult.getMessage()),
								chatScheduleId, msgResult.getId());
						mapMentionsTokens.clear();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// The send loader is hidden in finally, whatever the outcome.
				loaderSend.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			loaderSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The result is not read, so a failed call goes unnoticed on screen.
	 */
	private class SetMentionsAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ChatRoomApi.setMentions(activity, params[0], params[1], params[2], params[3]);
		}
	}

	private class CheckInAsync extends AsyncTask<Boolean, Void, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			return ChatRoomApi.submitCheckIn(activity, chatScheduleId, params[0]);
		}
	}

	/**
	 * Older pages: the offset is the number of messages held, and they go in at the top.
	 */
	private class LoadMoreAsync extends AsyncTask<Void, Void, List<Message>> {
		@Override
		protected List<Message> doInBackground(Void... params) {
			// The offset is the count of messages already held, so with 30 held the next page
			// starts at 30.
			return ChatRoomApi.getMessages(activity, progId, chatScheduleId, LIST_TYPE_CHAT, arrMessages.size(), pageSize);
		}

		@Override
		protected void onPostExecute(List<Message> arrMessagesAsync) {
			try {
				if (arrMessagesAsync != null && arrMessagesAsync.size() > 0) {
					Collections.reverse(arrMessagesAsync);
					// Reversed, then inserted at index 0, so the older page sits above the current
					// rows in oldest-first order; after 30 rows are inserted, the old top row is
					// at index 30, which the selection below targets.
					arrMessages.addAll(0, arrMessagesAsync);
					adapterMessages.notifyDataSetChanged();
					// keeps the row that was on top in view
					lvMessages.setSelection(arrMessagesAsync.size());
				}
				// A null reply from a failed call also ends paging.
				if (arrMessagesAsync == null || arrMessagesAsync.size() < pageSize) {
					isLoadMore = false;
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loading = false;
				loaderMore.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the fetch, so onScroll cannot pass its guard again until
			// this page has arrived.
			loading = true;
			loaderMore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Older chats are fetched when the top rows come into view.
		if (!loading && isLoadMore && totalItemCount > 0 && firstVisibleItem <= visibleThreshold) {
			// With visibleThreshold 3, a fetch starts once the first visible row index is 3 or
			// less.
			new LoadMoreAsync().execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// ---------- Stickers ----------

	private class GetStickersAsync extends AsyncTask<Void, Void, List<Sticker>> {
		@Override
		protected List<Sticker> doInBackground(Void... params) {
			return ChatRoomApi.getStickersFromServer(activity, progId, chatScheduleId);
		}

		@Override
		protected void onPostExecute(List<Sticker> arrStickersAsync) {
			// isStickersLoaded is true only for a non-empty list, so an empty reply is fetched
			// again the next time the panel opens.
			isStickersLoaded = arrStickersAsync.size() > 0;
			arrStickers.clear();
			arrStickers.addAll(arrStickersAsync);
			adapterStickers.notifyDataSetChanged();
		}
	}

	private class SendStickerAsync extends AsyncTask<Sticker, Void, Message> {
		@Override
		protected Message doInBackground(Sticker... sticker) {
			Message msgResult = null;
			try {
				// The chat settings type defaults to 2 here too, matching text messages.
				String strMessage = ChatRoomApi.sendSticker(activity, chatScheduleId, sticker[0].getImage(),
						sticker[0].getMessage(), sharedPref.getInt("chatSettignsType", 2));
				if (!Util.isEmptyString(strMessage)) {
					msgResult = ChatRoomApi.getMessageFromJson(new JSONObject(strMessage));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return msgResult;
		}

		@Override
		protected void onPostExecute(Message msgResult) {
			try {
				if (msgResult != null) {
					FlurryAgent.logEvent("Chat Sticker Send");
					addSentMessage(msgResult);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loaderSend.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			loaderSend.setVisibility(View.VISIBLE);
		}
	}

	// ---------- Photo ----------

	private void showPhotoChoice() {
		new AlertDialog.Builder(activity).setItems(new String[] { "Camera", "Gallery" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 is Camera; any other index is Gallery.
						if (which == 0) {
							// Without an output URI the camera returns only a small bitmap in the
							// data extras, which onActivityResult turns into a URI.
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent,
									getResources().getString(R.string.select_picture)), SELECT_PICTURE);
						}
					}
				}).show();
	}

	/**
	 * The taken or picked photo goes to CaptureImage, which sends it with its caption. ImageType 1
	 * (camera) lets it retake the photo; 2 (gallery) only cancel.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled pick or a missing result intent does nothing.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri imgUri = null;
				if (requestCode == CAMERA_REQUEST) {
					imgUri = Util.getImageUri(activity, (Bitmap) data.getExtras().get("data"));
				} else if (requestCode == SELECT_PICTURE) {
					imgUri = data.getData();
				}
				if (imgUri != null) {
					Intent intent = new Intent(activity, CaptureImage.class);
					intent.putExtra("ImageType", requestCode == CAMERA_REQUEST ? 1 : 2);
					intent.putExtra("ImagePath", Util.getRealPathFromURI(activity, imgUri));
					// CaptureImage gets the chat schedule rather than the program's own, so the
					// photo goes to the same chat as the text messages.
					intent.putExtra("ScheduleId", chatScheduleId);
					intent.putExtra("ProgId", progId);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ---------- Room quiz ----------

	private class RoomQuizAsync extends AsyncTask<Void, Void, RoomQuiz> {
		@Override
		protected RoomQuiz doInBackground(Void... params) {
			// Asked for quizScheduleId, not the chat schedule.
			return ChatRoomApi.getRoomQuizData(activity, progId, quizScheduleId);
		}

		@Override
		protected void onPostExecute(RoomQuiz result) {
			try {
				// isAdded stops the dialog from showing after the fragment has left its activity;
				// this fragment is passed so that DialogRoomQuiz can call submitQuiz.
				if (result != null && isAdded()) {
					roomQuiz = result;
					DialogRoomQuiz.newInstance(progName, roomQuiz, FragmentChatRoom.this)
							.show(getFragmentManager(), "RoomQuiz");
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * The chosen team's code (answer 1 or 2) is set as the user's colour in this room; 0 (skipped)
	 * sends nothing.
	 */
	@Override
	public void submitQuiz(int answerId) {
		try {
			if (roomQuiz != null && (answerId == 1 || answerId == 2)) {
				// This is marked only in memory, so a new fragment built from the same arguments
				// asks again.
				isRoomQuizDone = true;
				String code = answerId == 1 ? roomQuiz.getCode1() : roomQuiz.getCode2();
				new SetColorCodeAsync().execute(code);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class SetColorCodeAsync extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... code) {
			// The code is stored for the quiz schedule and the room, not for the chat schedule.
			return UserDetailsApi.setColorCode(activity, quizScheduleId, code[0], roomId);
		}
	}

	// ---------- ChatActivities ----------

	@Override
	public void delete(final int position, final String schId, final String msgId) {
		try {
			new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.warning_delete_message))
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The row is removed at once, before DeleteAsync reaches the server,
							// and the server's answer is not read.
							arrMessages.remove(position);
							adapterMessages.notifyDataSetChanged();
							showChats();
							new DeleteAsync().execute(schId, msgId);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class DeleteAsync extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return ChatRoomApi.deleteMessage(activity, params[0], params[1]);
		}
	}

	@Override
	public void setLike(View view) {
		try {
			// The row is found from the toggle's view, and positions outside the list are ignored.
			int pos = lvMessages.getPositionForView(view);
			if (pos >= 0 && pos < arrMessages.size()) {
				ToggleButton tb = (ToggleButton) view;
				Message msg = arrMessages.get(pos);
				if (!Util.isEmptyString(Util.getUserTokenNew(activity))) {
					// The server call and the local change happen together. The count goes up one
					// on like and down one on unlike, never below zero, so 0 stays 0.
					new SetLikeAsync().execute(msg.getScheduleId(), msg.getId(), Util.getStrFromBool(tb.isChecked()));
					long count = msg.getLikeCount();
					msg.setLike(tb.isChecked());
					if (tb.isChecked()) {
						msg.setLikeCount(count + 1);
					} else if (count > 0) {
						msg.setLikeCount(count - 1);
					}
					adapterMessages.notifyDataSetChanged();
				} else {
					// The toggle goes back to the stored state until the user has registered.
					tb.setChecked(msg.isLike());
					startActivity(new Intent(activity, RegisterHome.class));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class SetLikeAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ChatRoomApi.setLike(activity, params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			FlurryAgent.logEvent("Chat Like");
		}
	}

	@Override
	public void mentionUser(String strMention, String otherUserToken) {
		try {
			if (!Util.isEmptyString(strMention) && editMessage != null) {
				// Mentioning oneself inserts nothing, but the token is still kept.
				if (Util.getUserTokenNew(activity).equals(otherUserToken)) {
					Util.mentionOtherUser(activity, editMessage, "");
				} else {
					Util.mentionOtherUser(activity, editMessage, strMention);
				}
				// Mentioning the same token again replaces its earlier text in the map.
				mapMentionsTokens.put(otherUserToken, strMention);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void zoomImageInDialog(Message msg) {
		try {
			Intent intent = new Intent(activity, ZoomImageViewActivity.class);
			// The media path is passed as stored, with no base added.
			intent.putExtra("image", msg.getMediaPath());
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Only the user's own messages get the menu; its first entry deletes the message.
	 */
	@Override
	public void onItemLongPress(final int position) {
		try {
			if (position >= 0 && position < arrMessages.size() && arrMessages.get(position).isMine()) {
				final Message msg = arrMessages.get(position);
				new AlertDialog.Builder(activity).setAdapter(
						new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, arrChatLongPress),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int index) {
								dialog.dismiss();
								if (index == 0) {
									delete(position, msg.getScheduleId(), msg.getId());
								}
							}
						}).show();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void showProfilePage(String userToken) {
		try {
			Intent intent = new Intent(activity, ProfilePage.class);
			intent.putExtra("userToken", userToken);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
