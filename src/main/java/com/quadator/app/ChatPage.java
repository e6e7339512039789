/*
 * Shows one chat message, taken from the launching Intent, as a list header with its replies below
 * it, and lets the user reply, like, delete their own replies and open media. onCreate reads the
 * extras, binds the header through initializeUI and starts LoadAsync for the first page of
 * replies. onScroll starts LoadMoreAsync, which puts older pages at the top using the current list
 * size as the offset. Network calls run in AsyncTask subclasses whose onPostExecute updates the
 * shared reply list, the header counts and FragmentChatRoom's static updaters. Actions tried
 * without a user token are parked in msgQueue, posLikeQueue or isLikePending, and onStart replays
 * them once a token exists.
 */
package com.quadator.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.MessageAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.TextViewEmoji;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passed to MessageAdapter and to LikesPage as the ChatActivities callback, so rows and the likes
 * screen can call setLike(View), delete, mentionUser, zoomImageInDialog and showProfilePage here.
 */
public class ChatPage extends TrackedActionBarActivity implements OnItemLongClickListener,
		OnClickListener, OnScrollListener, ChatActivities {

	private static final String TAG = "ChatPage::";

	/**
	 * These fields are static, so every instance shares them. onCreate overwrites activity and
	 * clears arrMessages, so a newly created page resets whatever an earlier instance was showing.
	 */
	private static ListView lvMessages;
	private static ArrayList<Message> arrMessages = new ArrayList<Message>();
	private static MessageAdapter adapterMessages;
	private static TextView txtNoMentions;
	private static ChatPage activity;
	private static String scheduleId;

	private int adapterType = 2;

	private TextViewEmoji txtMessage;
	private ToggleButton tbLike;
	private TextView txtUser;
	private FrameLayout flBtnLikeCount;
	private RoundedImageView imgUser;
	private NetworkImageViewFadeIn imgImage;
	private NetworkImageViewFadeIn imgSticker;
	private TextView txtTime;
	private FrameLayout flSendBtn;
	private TextView txtLike, txtReply, txtShare;
	private TextView txtLikeCount;
	private TextView txtReplyCount;
	/**
	 * loader covers the first-page load and loaderMore covers older-page loads; each task hides
	 * its own in a finally block.
	 */
	private FrameLayout loader = null, loaderMore = null, flSmiley,
			flKeyboard;
	private EditTextEmoji editMessage;
	private RelativeLayout rlSendLayout;
	private RelativeLayout smileyLayout, rlImage;
	private ImageView imgPlayIcon, imgReply, imgShare;
	private LinearLayout llLike, llReply, llShare;

	private ActionBar actionBar = null;
	private InputMethodManager inputMgr;
	private SharedPreferences sharedPref;
	private int screenWidth, screenHeight, imgWidthUser, imgWidthMeme, imgWidthSticker;
	/**
	 * Query suffixes built in onCreate; a computed width of 120 gives "?width=120". They are
	 * appended only to media paths that are not already full http or https URLs.
	 */
	private String reSizeUser, reSize, reSizeSticker;
	public ProgressBar loaderSend;
	/**
	 * Options for the long-press dialog on one of the user's own replies; only the entry at index
	 * 0 does anything, which is asking to delete.
	 */
	private String[] arrChatLongPress = null;
	/**
	 * onScroll starts loading older replies when the first visible list position is between 1 and
	 * this value.
	 */
	private int visibleThreshold = 3;
	/**
	 * loading starts true so no older-page load can begin before the first page finishes.
	 * isLoadMore is cleared when a page comes back shorter than pageSize.
	 */
	private boolean loading = true, isLoadMore = true;
	private Typeface typeface, typefaceBold;
	/**
	 * Tag passed as the only argument to both load tasks; they fetch only when their first
	 * argument matches it, ignoring case.
	 */
	private String ASYNC_LOAD_MENTIONS = "LoadMentions";
	/**
	 * Page size for reply fetches; a page with fewer items than this marks the end of the replies.
	 */
	private int pageSize = 30;
	/**
	 * message is the header message from the Intent, and its like and reply counts are edited in
	 * place here. msgQueue holds a reply typed while logged out, which onStart posts later.
	 */
	private Message message = new Message(), msgQueue = null;
	/**
	 * Index into arrMessages of a reply whose like was tried while logged out; -1 means none is
	 * queued.
	 */
	private int posLikeQueue = -1;
	/**
	 * isLikePending marks a header like tried while logged out. isShowNotificationBar and
	 * strNotificationBar make the next completed send or like show a toast once.
	 */
	private boolean isLikePending = false, isShowNotificationBar = false;
	private String strNotificationBar = "", progName = "", progId = "",
			strPrefill = "";
	private boolean isChatReply = false;
	private String chatHashTag = "";
	/**
	 * Maps a mentioned user's token to the mention text inserted for them. It is filled by
	 * mentionUser, sent with the next posted reply, then cleared; a repeated token replaces its
	 * earlier entry.
	 */
	private Map<String, String> mapMentionsTokens = new HashMap<String, String>();
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpage_layout);
		try {
			// Set first because listeners, dialogs and tasks elsewhere use the static activity
			// rather than this.
			activity = this;
			Log.e(TAG, "OnCreate called");
			// The map belongs to this page's pending reply, so mentions from before must not carry
			// over.
			mapMentionsTokens.clear();
			arrChatLongPress = getResources().getStringArray(
					R.array.arr_chat_long_press);
			sharedPref = getApplicationContext().getSharedPreferences(
					"QuadatorSharedPref", MODE_PRIVATE);
			typeface = CustomFont.get(getApplicationContext());
			typefaceBold = CustomFont.getBold(getApplicationContext());
			inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			screenWidth = Util.getScreenWidth(this);
			screenHeight = Util.getScreenHeight(this);
			imgWidthUser = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_CHAT_USER);
			reSizeUser = "?width=" + imgWidthUser;
			imgWidthMeme = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_MEME);
			reSize = "?width=" + imgWidthMeme;
			imgWidthSticker = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_STICKER);
			reSizeSticker = "?width=" + imgWidthSticker;

			// The header message must be read before initializeUI and LoadAsync, since both read
			// it.
			message = getIntent().getParcelableExtra(
					"com.quadator.app.Message");

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// scheduleId is static and is passed to every ChatRoomApi call made here for
				// loading, posting, liking and mentions.
				scheduleId = bundle.getString("ScheduleId");
				progName = bundle.getString("ProgName");
				progId = bundle.getString("ProgId");
				isChatReply = bundle.getBoolean("isChatReply");
			}

			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_chat_page));

			loaderSend = (ProgressBar) findViewById(R.id.loader_send);
			loader = (FrameLayout) findViewById(R.id.loader_chat_page);

			loaderMore = (FrameLayout) findViewById(R.id.loader_mentions_more);

			txtNoMentions = (TextView) findViewById(R.id.txt_no_mentions);

			flSendBtn = (FrameLayout) findViewById(R.id.fl_send_btn);
			// Send, the input box, smiley and keyboard buttons all go through onClick, which
			// branches on the view id.
			flSendBtn.setOnClickListener(this);

			rlSendLayout = (RelativeLayout) findViewById(R.id.rl_send_mention);

			editMessage = (EditTextEmoji) findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);
			// The handler registers itself as a TextWatcher in its constructor, so the instance
			// need not be stored.
			new EmoticonHandler(editMessage);
			editMessage.setOnClickListener(this);

			lvMessages = (ListView) findViewById(R.id.lv_mentions);
			lvMessages.setOnItemLongClickListener(this);
			// Long press leads to the delete menu; scroll events drive paging toward older
			// replies.
			lvMessages.setOnScrollListener(this);

			LayoutInflater mInflater = getLayoutInflater();
			View headerView = mInflater.inflate(R.layout.chatpage_header, null);
			// The header is added before setAdapter, since older platform versions do not allow
			// adding headers after an adapter is set. It takes list position 0, so every list
			// position is one more than its arrMessages index.
			lvMessages.addHeaderView(headerView);

			try {
				// The static list may still hold replies from an earlier instance, so it is
				// emptied before the new adapter wraps it.
				arrMessages.clear();
				adapterMessages = new MessageAdapter(this, this, arrMessages,
						adapterType, imgWidthMeme, imgWidthUser, progName,
						progId);
				lvMessages.setAdapter(adapterMessages);
			} catch (Exception ex) {
				Log.e(TAG, ex);
			}

			smileyLayout = (RelativeLayout) findViewById(R.id.rl_smiley_mentions);
			flSmiley = (FrameLayout) findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);
			flKeyboard = (FrameLayout) findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);

			GridView gvEmojis = (GridView) findViewById(R.id.gridview_faces);
			EmojisAdapter adapterEmoji = new EmojisAdapter(this,
					EmojiUtils.FACES, "s");
			gvEmojis.setAdapter(adapterEmoji);
			gvEmojis.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// If the position is outside FACES, the exception is logged and emojiCode
					// stays empty, so the text is rewritten unchanged.
					CharSequence emojiCode = "";
					try {
						emojiCode = EmojiUtils.FACES[position];
					} catch (Exception ex) {
						Log.e(TAG, ex);
					}
					Log.e(TAG, "EmojiCode: " + emojiCode);
					String value = editMessage.getText().toString() + emojiCode;
					Log.e(TAG, "EmojiCode: " + value);
					// The emoji is appended to the end of the text, not at the cursor, and the
					// caret is then moved to the end.
					editMessage.setText(value);
					editMessage.setSelection(value.length());
				}
			});

			txtUser = (TextView) headerView.findViewById(R.id.txt_other_user);
			txtUser.setTypeface(typeface);
			txtTime = (TextView) headerView.findViewById(R.id.txt_other_time);
			txtTime.setTypeface(typeface);
			txtMessage = (TextViewEmoji) headerView
					.findViewById(R.id.txt_other_message);
			txtMessage.setTypeface(typeface);

			txtLike = (TextView) headerView.findViewById(R.id.txt_other_like);
			txtLike.setTypeface(typeface);
			txtReply = (TextView) headerView.findViewById(R.id.txt_other_reply);
			txtReply.setTypeface(typeface);
			txtShare = (TextView) headerView.findViewById(R.id.txt_other_share);
			txtShare.setTypeface(typeface);

			txtLikeCount = (TextView) headerView
					.findViewById(R.id.txt_other_like_count);
			txtLikeCount.setTypeface(typeface);
			flBtnLikeCount = (FrameLayout) headerView
					.findViewById(R.id.fl_txt_other_like_count);
			txtReplyCount = (TextView) headerView
					.findViewById(R.id.txt_other_reply_count);
			txtReplyCount.setTypeface(typeface);

			tbLike = (ToggleButton) headerView.findViewById(R.id.tb_other_like);
			imgUser = (RoundedImageView) headerView
					.findViewById(R.id.img_other_user);
			// Avatar, meme image and sticker get widths scaled from the screen width, matching the
			// width suffixes requested for their images.
			imgUser.getLayoutParams().width = imgWidthUser;

			imgReply = (ImageView) headerView.findViewById(R.id.img_other_reply);
			imgShare = (ImageView) headerView.findViewById(R.id.img_other_share);

			llLike = (LinearLayout) headerView.findViewById(R.id.ll_other_like);
			llReply = (LinearLayout) headerView.findViewById(R.id.ll_other_reply);
			llShare = (LinearLayout) headerView.findViewById(R.id.ll_other_share);

			imgPlayIcon = (ImageView) headerView.findViewById(R.id.img_other_play);
			imgImage = (NetworkImageViewFadeIn) headerView.findViewById(R.id.img_other_image);
			imgImage.getLayoutParams().width = imgWidthMeme;
			imgImage.setErrorImageResId(R.drawable.default_chat_img);
			imgImage.setDefaultImageResId(R.drawable.default_chat_img);

			imgSticker = (NetworkImageViewFadeIn) headerView
					.findViewById(R.id.img_other_sticker);
			imgSticker.getLayoutParams().width = imgWidthSticker;
			imgSticker.setErrorImageResId(R.drawable.default_sticker_img);
			imgSticker.setDefaultImageResId(R.drawable.default_sticker_img);
			rlImage = (RelativeLayout) headerView
					.findViewById(R.id.rl_other_image);

			// Runs only after every header view above is found, because initializeUI writes into
			// all of them.
			initializeUI(message);

			new LoadAsync().execute(this.ASYNC_LOAD_MENTIONS);

			String userToken = Util.getUserTokenNew(this);
			// The current user's token is compared with the token Util derives from the author's
			// image name; when they differ, the input box starts with a mention of the author.
			if (!Util.isEmptyString(userToken)
					&& userToken.equals(Util.getUserTokenAsImage(message
							.getUserImage()))) {
				Log.e(TAG, "My chat");
			} else {
				strPrefill = "@" + message.getUserName() + " ";
			}

			// A page opened as a reply uses mentionOtherUser, while other openings use
			// mentionSetText; both receive the same prefill.
			if (isChatReply) {
				Util.mentionOtherUser(this, editMessage, strPrefill);
			} else {
				Util.mentionSetText(this, editMessage, strPrefill);
			}

		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Binds the given message into the header views and wires its click handlers. onCreate calls
	 * it with the message field, so msg and message are the same object and the like handlers see
	 * counts that setLike has updated.
	 */
	public void initializeUI(final Message msg) {
		try {
			String userImg = "http://chat-media.example/img/profile/" + msg.getUserImage()
					+ reSizeUser;
			// The avatar URL is used only when an image name exists; if the load throws, the
			// default avatar is shown instead.
			if (!Util.isEmptyString(msg.getUserImage())) {
				try {
					UrlImageViewHelper.setUrlDrawable(imgUser, userImg,
							R.drawable.default_user);
				} catch (Exception ex) {
					imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, ex);
				}
			} else {
				imgUser.setImageResource(R.drawable.default_user);
			}

			// The avatar and the user name both open the profile for the token derived from the
			// author's image name.
			imgUser.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showProfilePage(Util.getUserTokenAsImage(msg
							.getUserImage()));
				}
			});
			txtUser.setText(msg.getUserName());
			txtUser.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showProfilePage(Util.getUserTokenAsImage(msg
							.getUserImage()));
				}
			});

			// The pattern gives day, short month name, then 12-hour time with an AM or PM marker.
			txtTime.setText(Util.getDisplayStringFromDate(msg.getTime(),
					"dd MMM, hh:mma"));
			// Type 105 is a sticker; its text is shown on tap instead
			if (!Util.isEmptyString(msg.getMessage())
					&& msg.getType() != 105) {
				txtMessage.setVisibility(View.VISIBLE);
				txtMessage.setText(msg.getMessage());
			} else {
				txtMessage.setVisibility(View.GONE);
			}

			tbLike.setChecked(msg.isLike());
			// Tapping the toggle has already flipped it, so setLike reads the new state. When
			// offline, the toggle is reset to the stored like state and a toast is shown.
			tbLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (InternetConnectivity.isInternetConnected(ChatPage.this)) {
						setLike();
					} else {
						tbLike.setChecked(msg.isLike());
						Util.showToastNoInternet(ChatPage.this);
					}
				}
			});

			// The label and the row are not the toggle, so their handlers flip it by hand before
			// the same online check and setLike call.
			txtLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					tbLike.setChecked(!msg.isLike());
					if (InternetConnectivity.isInternetConnected(ChatPage.this)) {
						setLike();
					} else {
						tbLike.setChecked(msg.isLike());
						Util.showToastNoInternet(ChatPage.this);
					}
				}
			});

			llLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					tbLike.setChecked(!msg.isLike());
					if (InternetConnectivity.isInternetConnected(ChatPage.this)) {
						setLike();
					} else {
						tbLike.setChecked(msg.isLike());
						Util.showToastNoInternet(ChatPage.this);
					}
				}
			});

			// Zero likes leaves the label empty and removes the reply count's left margin; one
			// like gives "1 like" and more give "N likes".
			if (msg.getLikeCount() < 1) {
				txtLikeCount.setText("");
				Util.setViewMarginsRL(txtReplyCount, 0, 0, 0, 0);
			} else {
				if (msg.getLikeCount() == 1) {
					txtLikeCount.setText(msg.getLikeCount() + " like");
				} else {
					txtLikeCount.setText(msg.getLikeCount() + " likes");
				}

				// The 10 dp margin is converted to pixels for the current screen; at a density of
				// 2.0 it becomes 20 pixels.
				int movingRight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics());
				Util.setViewMarginsRL(txtReplyCount, movingRight, 0, 0, 0);
			}

			// LikesPage gets this activity as its callback before it starts, along with the
			// program, schedule and message ids.
			flBtnLikeCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatPage.this, LikesPage.class);
					LikesPage.setChatActivities(ChatPage.this);
					intent.putExtra("listType", LikesPage.LIST_TYPE_CHAT);
					intent.putExtra("ProgId", progId);
					intent.putExtra("ScheduleId",
							msg.getScheduleId());
					intent.putExtra("FeedId", msg.getId());
					ChatPage.this.startActivity(intent);
				}
			});

			// Same wording rule as likes: empty for zero, "1 reply", otherwise "N replies".
			if (msg.getReplyCount() < 1) {
				txtReplyCount.setText("");
			} else {
				if (msg.getReplyCount() == 1) {
					txtReplyCount.setText(msg.getReplyCount() + " reply");
				} else {
					txtReplyCount.setText(msg.getReplyCount() + " replies");
				}
			}

			// The reply row, icon and label all call mentionUser with "@name " and the author's
			// token, so each inserts the same mention.
			llReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mentionUser(
							"@" + msg.getUserName() + " ",
							Util.getUserTokenAsImage(msg.getUserImage()));
				}
			});

			imgReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mentionUser(
							"@" + msg.getUserName() + " ",
							Util.getUserTokenAsImage(msg.getUserImage()));
				}
			});

			txtReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mentionUser(
							"@" + msg.getUserName() + " ",
							Util.getUserTokenAsImage(msg.getUserImage()));
				}
			});

			// Sticker branch: only the sticker view is shown inside the media area, and its text
			// is kept for the tap dialog.
			if (msg.getType() == 105) {
				rlImage.setVisibility(View.VISIBLE);
				imgImage.setVisibility(View.GONE);
				imgPlayIcon.setVisibility(View.GONE);
				imgSticker.setVisibility(View.VISIBLE);
				if (imageLoader != null) {
					try {
						String img = "";
						// A media path that already contains an http or https scheme is used as
						// is; a relative path gets the media base plus the sticker width suffix.
						if (msg.getMediaPath().contains("http://")
								|| msg.getMediaPath().contains("https://")) {
							img = msg.getMediaPath();
						} else {
							img = "http://chat-media.example/" + msg.getMediaPath()
									+ reSizeSticker;
						}
						Log.e(TAG, "sticker image path: " + img);
						imgSticker.setImageUrl(img, imageLoader);
					} catch (Exception ex) {
						Log.e(TAG, ex);
					}
				}
				// Tapping the sticker shows its text in an OK dialog, and does nothing when the
				// text is empty.
				rlImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isEmptyString(msg.getMessage())) {
							Util.showOkDialog(activity, msg.getMessage(), "");
						}
					}
				});
			} else if (msg.getType() == 103) {
				rlImage.setVisibility(View.VISIBLE);
				imgImage.setVisibility(View.VISIBLE);
				imgPlayIcon.setVisibility(View.VISIBLE);
				imgSticker.setVisibility(View.GONE);
				final String videoUrl = msg.getMediaPath().trim();
				String imgPath = "";
				if (!Util.isEmptyString(videoUrl)) {
					// The thumbnail depends on a marker inside the media path. "cnwk=" or "u=" use
					// the message's own thumbnail, with the same full-URL or relative-path rule as
					// images. "y=" takes everything after the marker as a YouTube id; "y=abc"
					// gives "abc". With no marker, imgPath stays empty.
					if (videoUrl.contains("cnwk=") || videoUrl.contains("u=")) {
						if (msg.getThumbnail().contains("http://")
								|| msg.getThumbnail().contains("https://")) {
							imgPath = msg.getThumbnail();
						} else {
							imgPath = "http://chat-media.example/" + msg.getThumbnail()
									+ reSize;
						}
					} else if (videoUrl.contains("y=")) {
						String videoId = videoUrl.substring(videoUrl
								.indexOf("y=") + "y=".length());
						imgPath = "http://img.youtube.com/vi/"
								+ videoId + "/0.jpg";
					}
				}
				if (imageLoader != null) {
					try {
						imgImage.setImageUrl(imgPath, imageLoader);
					} catch (Exception ex) {
						Log.e(TAG, ex);
					}
				}
				// Offline taps only show a toast. Online, a user action is recorded and the video
				// activity starts with the text after the marker, checking markers in the same
				// order as the thumbnail code. Each marker sends its own videoType value.
				rlImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (InternetConnectivity.isInternetConnected(activity)) {
								
								if (!Util.isEmptyString(videoUrl)) {
									// The action is recorded with the message id before the video
									// screen opens, whichever marker matched.
									new UserActionAsync().execute(msg.getId());
									if (videoUrl.contains("cnwk=")) {
										FlurryAgent.logEvent("ChatPage Client Video Click");
										String videoPath = "";
										videoPath = videoUrl.substring(videoUrl.indexOf("cnwk=")
												+ "cnwk=".length());
										Intent intent = new Intent(activity, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoPath);
										intent.putExtra("videoType", 4);
										intent.putExtra("FeedId",
												msg.getId());
										activity.startActivity(intent);
									} else if (videoUrl.contains("u=")) {
										FlurryAgent.logEvent("ChatPage Url Video Click");
										String videoPath = "";
										videoPath = videoUrl.substring(videoUrl.indexOf("u=")
												+ "u=".length());
										Intent intent = new Intent(activity, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoPath);
										intent.putExtra("videoType", 1);
										intent.putExtra("FeedId",
												msg.getId());
										activity.startActivity(intent);
									} else if (videoUrl.contains("y=")) {
										FlurryAgent.logEvent("ChatPage Youtube Video Click");
										String videoId = "";
										videoId = videoUrl.substring(videoUrl.indexOf("y=")
												+ "y=".length());
										Intent intent = new Intent(activity, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra("videoType", 2);
										intent.putExtra("FeedId",
												msg.getId());
										activity.startActivity(intent);
									}
								}
								// Hides the soft keyboard for this window so it does not come back
								// up on return from the player.
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							} else {
								Util.showToastNoInternet(activity);
							}
						} catch (Exception ex) {
							Log.e(TAG, ex);
						} catch (Error er) {
							Log.e(TAG, er);
						}
					}
				});
			} else if (msg.getType() == 2
					|| !Util.isEmptyString(msg.getMediaPath())) {
				rlImage.setVisibility(View.VISIBLE);
				imgImage.setVisibility(View.VISIBLE);
				imgPlayIcon.setVisibility(View.GONE);
				imgSticker.setVisibility(View.GONE);
				Log.e(TAG, "chat image path:http://chat-media.example/"
						+ msg.getMediaPath() + reSize);
				if (imageLoader != null) {
					try {
						Log.e(TAG, msg.getMediaPath());
						String img = "";
						if (msg.getMediaPath().contains("http://")
								|| msg.getMediaPath().contains("https://")) {
							img = msg.getMediaPath();
						} else {
							img = "http://chat-media.example/" + msg.getMediaPath()
									+ reSize;
						}
						imgImage.setImageUrl(img, imageLoader);
					} catch (Exception ex) {
						Log.e(TAG, ex);
					}
				}
				// The zoom screen gets the raw media path, not the width-resized URL that the
				// header loaded.
				rlImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							FlurryAgent.logEvent("ChatPage Image Click");
							Intent zoomImageIntent = new Intent(ChatPage.this,
									ZoomImageViewActivity.class);
							zoomImageIntent.putExtra("image", msg.getMediaPath());
							startActivity(zoomImageIntent);
						} catch (Exception ex) {
							Log.e(TAG, ex);
						}
					}
				});
			} else {
				// With no media, the whole media area is hidden.
				rlImage.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Uses the static activity's focused view. When nothing has focus, getCurrentFocus
			// returns null, and the exception this causes is caught and logged.
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null)
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.logEvent("Chat Page");
			// Replay actions queued while the user was asked to register
			if (!Util.isEmptyString(Util.getUserTokenNew(getApplicationContext()))) {
				if (msgQueue != null) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(
							R.string.txt_chat_submit_alert);
					new AddMessage().execute(msgQueue);
					msgQueue = null;
				}
				if (posLikeQueue != -1) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(
							R.string.txt_chat_like_alert);
					setLike(posLikeQueue);
					posLikeQueue = -1;
				}
				if (isLikePending) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(
							R.string.txt_chat_like_alert);
					setPendigLike();
					isLikePending = false;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Posts a reply and returns the parsed server message marked as the user's own. The result is
	 * null when the request or the JSON parsing fails, and then onPostExecute changes nothing but
	 * the spinner.
	 */
	private class AddMessage extends AsyncTask<Message, Void, Message> {
		String strMessage = null;

		@Override
		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			if (msg != null)
				try {
					if (msg[0] != null) {
						// The raw response is kept in a field so onPostExecute can also require it
						// to be non-empty.
						strMessage = ChatRoomApi.sendMessageNew(ChatPage.this,
								ChatPage.scheduleId, msg[0],
								1, 2);
						try {
							JSONObject jsonMsg = new JSONObject(strMessage);
							msgResult = ChatRoomApi.getMessageFromJson(jsonMsg);
							// Marking the reply as the user's own is what lets a later long press
							// on it offer deletion.
							msgResult.setMine(true);
						} catch (Exception ex) {
							Log.e(TAG, ex);
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}
			return msgResult;
		}

		@Override
		protected void onPostExecute(Message msgResult) {
			try {
				if (!Util.isEmptyString(strMessage) && msgResult != null) {
					FlurryAgent.logEvent("Chat Reply");
					arrMessages.add(msgResult);
					// Because the header takes position 0, the new reply's list position equals
					// arrMessages.size(); the 11th reply is at position 11. If the user is within
					// four rows of the end it scrolls smoothly, otherwise it jumps straight there.
					if (lvMessages.getLastVisiblePosition() >= lvMessages
							.getAdapter().getCount() - 4) {
						lvMessages.smoothScrollToPosition(arrMessages.size());
					} else {
						lvMessages.setSelection(arrMessages.size());
					}
					adapterMessages.notifyDataSetChanged();
					lvMessages.setVisibility(View.VISIBLE);
					txtNoMentions.setVisibility(View.GONE);
					// The header's reply count is raised locally and its label redrawn with the
					// same singular and plural rule as initializeUI.
					message.setReplyCount(message.getReplyCount()+1);
					txtReplyCount.setVisibility(View.VISIBLE);
					if (message.getReplyCount() == 1) {
						txtReplyCount.setText("1 reply");
					} else {
						txtReplyCount.setText(message.getReplyCount()+" replies");
					}
					// Closes the emoji panel and the keyboard and shows the smiley button again
					// after a successful send.
					flKeyboard.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					InputMethodManager Imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					Imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					// The toast set by onStart for a replayed send is shown once, then cleared.
					if (isShowNotificationBar) {
						Util.showToast(activity, strNotificationBar);
						isShowNotificationBar = false;
						strNotificationBar = "";
					}
					// Mentions are sent with the new reply's id and then cleared, so the next
					// reply does not send them again.
					if (mapMentionsTokens.size() > 0) {
						new SetMentionsAsync()
								.execute(
										sharedPref.getString("user_name", ""),
										Util.getMentionsStringFromMap(mapMentionsTokens, msgResult.getMessage()),
										scheduleId,
										msgResult.getId());
						mapMentionsTokens.clear();
					}
					// Pushes the new reply and the new count to FragmentChatRoom's static updaters
					// so the room list matches this page.
					FragmentChatRoom.updateChatFromOut(msgResult, progId);
					FragmentChatRoom.updateReplyCount(message.getId(), message.getReplyCount());
				}
			} catch (Exception ex) {
				Log.e(TAG, ex);
			} finally {
				// The send spinner is hidden in every outcome, including failures.
				if (loaderSend != null)
					loaderSend.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			if (loaderSend != null)
				loaderSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the trimmed input as a reply. When no user token exists, it queues the reply and opens
	 * registration instead. Whitespace-only input is ignored.
	 */
	private void sendMessage() {
		try {
			String strMsg = editMessage.getText().toString().trim();
			editMessage.append("");
			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);
				// The reply carries the header message's id rather than an id of its own.
				msg.setId(message.getId());
				if (!Util.isEmptyString(Util.getUserTokenNew(getApplicationContext()))) {
					new AddMessage().execute(msg);
				} else {
					// A second logged-out send replaces any reply already queued; onStart posts
					// whichever is queued when the user returns signed in.
					msgQueue = msg;
					Intent intent = new Intent(this, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}

				// The input box is reset to the prefill whether the reply was sent or queued.
				Util.mentionSetText(this, editMessage, strPrefill);

			} else {
				Log.i(TAG, "Empty Message");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the page; every item is reported as handled.
		switch (item.getItemId()) {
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
		// keep the page locked to portrait
		super.onConfigurationChanged(newConfig);
		// Each configuration change requests portrait orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		try {
			Log.e(TAG, "onItemLongClickCalled");
			// Returning true consumes the long press, so no normal item click follows it.
			onItemLongPress(position - 1); // one for header position
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
		return true;
	}

	@Override
	public void onItemLongPress(final int position) {
		try {
			Log.e(TAG, "onItemLongPressCalled");
			// The bounds check drops the header, which maps to -1, and any position past the list.
			// Only replies marked as the user's own get the menu.
			if (arrChatLongPress != null && arrMessages != null
					&& position < arrMessages.size() && position >= 0) {
				Log.e(TAG, "should show");
				final Message msg = arrMessages.get(position);
				if (msg != null && msg.isMine()) {
					Log.e(TAG, "isMine");
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					alertDialogBuilder
							.setAdapter(
									new ArrayAdapter<String>(
											this,
											android.R.layout.simple_list_item_1,
											arrChatLongPress),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int index) {
											dialog.dismiss();
											// Only the first option acts, and it asks for
											// confirmation through delete; other options just
											// close the dialog.
											if (index == 0) {
												delete(position,
														msg.getScheduleId(),
														msg.getId());
											}
										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.fl_send_btn:
				// Sending hides the emoji panel. A blocked user gets the block message instead of
				// a send, and offline taps get a toast.
				smileyLayout.setVisibility(View.GONE);
				if (InternetConnectivity.isInternetConnected(this)) {
					if (Util.isUserBlock(activity)) {
						Util.showUserBlockMessage(activity, "", "", true);
					} else {
						sendMessage();
					}
				} else {
					Util.showToastNoInternet(this);
				}
				break;
			// Tapping the input box closes the emoji panel and shows the smiley button again,
			// since the keyboard will open.
			case R.id.edit_message:
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				break;
			case R.id.fl_smiley:
				// Emojis need a signed-in user; without a token this opens registration. Otherwise
				// it hides the keyboard, toggles the emoji panel and swaps in the keyboard button.
				if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				} else {
					flKeyboard.setVisibility(View.VISIBLE);
					flSmiley.setVisibility(View.GONE);
					inputMgr.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					if (smileyLayout.getVisibility() == View.VISIBLE) {
						smileyLayout.setVisibility(View.GONE);
					} else {
						smileyLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.fl_keyboard:
				flKeyboard.setVisibility(View.GONE);
				smileyLayout.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				// Forces the soft keyboard open after swapping the keyboard button back to the
				// smiley button.
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// Older replies load when the first visible position is from 1 to visibleThreshold,
			// nothing is already loading and more remain. Position 0, the header, does not trigger
			// a load. execute runs onPreExecute on this thread, setting loading at once, so
			// repeated scroll events do not start duplicate loads.
			if (firstVisibleItem > 0) {
				if (!loading
						&& (firstVisibleItem <= visibleThreshold) && isLoadMore) {
					new LoadMoreAsync().execute(ASYNC_LOAD_MENTIONS);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	/**
	 * Likes or unlikes the header message based on the toggle's current state. The count goes up
	 * by one on like and down by one on unlike, never below zero: 3 unliked gives 2, and 0 unliked
	 * stays 0.
	 */
	public void setLike() {
		try {
			if (!Util.isEmptyString(Util.getUserTokenNew(this))) {
				new SetActionAsync()
						.execute(
								"setLike",
								scheduleId,
								message.getId(),
								Util.getStrFromBool(tbLike.isChecked()));
				// The count and flag change locally right after the request is started, without
				// waiting for the server's answer.
				long count = message.getLikeCount();
				message.setLike(tbLike.isChecked());
				if (tbLike.isChecked()) {
					message.setLikeCount(count + 1);
				} else if (count > 0) {
					message.setLikeCount(count - 1);
				}

				if (message.getLikeCount() < 1) {
					txtLikeCount.setText("");
				} else {
					flBtnLikeCount.setVisibility(View.VISIBLE);
					if (message.getLikeCount() == 1) {
						txtLikeCount.setText(message.getLikeCount() + " like");
					} else {
						txtLikeCount
								.setText(message.getLikeCount() + " likes");
					}
				}

				// Keeps the chat room list's like state for this message the same as the header.
				FragmentChatRoom.updateLikeCount(message.getId(),
						message.isLike(), message.getLikeCount());
			} else {
				// When logged out, the toggle goes back to the stored state and the like is marked
				// pending; onStart then calls setPendigLike, which always likes.
				tbLike.setChecked(message.isLike());
				isLikePending = true;
				Intent intent = new Intent(this, RegisterHome.class);
				startActivity(intent);
				inputMgr.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Replays a header like queued while logged out: it always sets the like to true and adds one
	 * to the count, then shows the count label.
	 */
	public void setPendigLike() {
		try {

			boolean isLike = true;
			new SetActionAsync()
					.execute(
							"setLike",
							scheduleId,
							message.getId(),
							Util.getStrFromBool(isLike));

			long count = message.getLikeCount();
			tbLike.setChecked(isLike);
			message.setLike(isLike);
			message.setLikeCount(count + 1);

			txtLikeCount.setVisibility(View.VISIBLE);
			flBtnLikeCount.setVisibility(View.VISIBLE);
			if (message.getLikeCount() == 1) {
				txtLikeCount.setText(message.getLikeCount() + " like");
			} else {
				txtLikeCount.setText(message.getLikeCount() + " likes");
			}
			FragmentChatRoom.updateLikeCount(message.getId(),
					message.isLike(), message.getLikeCount());
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Called from a reply row's like toggle. The list position minus one for the header gives the
	 * arrMessages index, and the view must be the ToggleButton itself because of the cast.
	 */
	@Override
	public void setLike(View view) {
		try {
			Log.e(TAG, "Like called");
			if (lvMessages != null) {
				int pos = lvMessages.getPositionForView(view);
				pos -= 1; // For header
				if (pos >= 0) {
					ToggleButton tb = (ToggleButton) view;
					if (tb != null) {
						Message msg = arrMessages.get(pos);
						if (msg != null) {
							if (!Util.isEmptyString(Util
									.getUserTokenNew(this))) {
								new SetActionAsync()
										.execute(
												"setLike",
												msg.getScheduleId(),
												msg.getId(),
												Util.getStrFromBool(tb
														.isChecked()));
								// Same counting rule as the header like: one more on like, one
								// fewer on unlike, never below zero; the adapter then redraws the
								// row.
								long count = msg.getLikeCount();
								msg.setLike(tb.isChecked());
								if (tb.isChecked()) {
									msg.setLikeCount(count + 1);
								} else if (count > 0) {
									msg.setLikeCount(count - 1);
								}
								adapterMessages.notifyDataSetChanged();
								FragmentChatRoom.updateLikeCount(msg.getId(),
										msg.isLike(), msg.getLikeCount());
							} else {
								// When logged out, the toggle is reset and the index is queued for
								// onStart, which replays it through setLike(int) as a like.
								tb.setChecked(msg.isLike());
								posLikeQueue = pos;
								Intent intent = new Intent(this,
										RegisterHome.class);
								startActivity(intent);
								inputMgr.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(), 0);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Replays a queued reply like: it always likes and adds one to the count, then redraws the
	 * list and updates FragmentChatRoom.
	 */
	public void setLike(int pos) {
		try {
			if (lvMessages != null && pos >= 0) {

				Message msg = arrMessages.get(pos);
				if (msg != null) {
					boolean isLike = true;
					new SetActionAsync()
							.execute(
									"setLike",
									msg.getScheduleId(),
									msg.getId(),
									Util.getStrFromBool(isLike));
					long count = msg.getLikeCount();
					msg.setLike(isLike);
					msg.setLikeCount(count + 1);
					if (adapterMessages != null)
						adapterMessages.notifyDataSetChanged();

					FragmentChatRoom.updateLikeCount(msg.getId(),
							msg.isLike(), msg.getLikeCount());
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Asks for confirmation, then removes the reply. position is the arrMessages index captured
	 * when the long press happened.
	 */
	@Override
	public void delete(final int position, final String schId,
			final String msgId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.warning_delete_message))
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The reply is removed and the header count lowered locally
									// before the server request starts, so the page changes at
									// once. The count stops at zero.
									arrMessages.remove(position);
									adapterMessages.notifyDataSetChanged();
									
									long count = message.getReplyCount();
									if (count > 0) {
										--count;
									} else {
										count = 0;
									}
									message.setReplyCount(count);
									if (message.getReplyCount() < 1) {
										txtReplyCount.setText("");
									} else if (message.getReplyCount() == 1) {
										txtReplyCount.setText("1 reply");
									} else {
										txtReplyCount.setText(message.getReplyCount() + " replies");
									}
									
									// The server delete runs after the local update, and
									// FragmentChatRoom drops the same message id.
									new SetActionAsync().execute(
											"delete", schId, msgId);
									FragmentChatRoom.removeChat(msgId);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Runs a like or a delete. Arguments are the action name, then schedule id and message id,
	 * plus a like flag as a fourth value for "setLike". Any other action name makes no call.
	 */
	private class SetActionAsync extends AsyncTask<String, Void, String[]> {
		String[] aResult = new String[2];

		@Override
		protected String[] doInBackground(String... params) {

			if (params != null)
				try {
					if (params[0] != null) {
						if (params[0]
								.equalsIgnoreCase("setLike")) {
							// The action name is recorded before the API call, so onPostExecute
							// logs the event even when the call throws.
							aResult[0] = "setLike";
							ChatRoomApi.setLike(ChatPage.this,
									params[1], params[2], params[3]);
						} else if (params[0]
								.equalsIgnoreCase("delete")) {
							aResult[0] = "delete";
							ChatRoomApi.deleteMessage(ChatPage.this,
									params[1], params[2]);
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}
			return aResult;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					if (result[0].equalsIgnoreCase("setLike")) {
						FlurryAgent.logEvent("Chat Like");
						// A replayed like shows its toast here once, then the flag and text are
						// cleared.
						if (isShowNotificationBar) {
							Util.showToast(activity, strNotificationBar);
							isShowNotificationBar = false;
							strNotificationBar = "";
						}
					} else if (result[0].equalsIgnoreCase("delete")) {
						FlurryAgent.logEvent("Chat Delete");
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex);
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Sends mentions for a posted reply. Arguments are the stored user name, the mention string
	 * built from mapMentionsTokens, the schedule id and the reply's id. The result array is not
	 * used.
	 */
	private class SetMentionsAsync extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			try {
				ChatRoomApi.setMentions(activity, params[0], params[1], params[2], params[3]);
			} catch (Exception ex) {
				Log.e(TAG, ex);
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

	/**
	 * Loads the first page of replies, offset 0 and pageSize items, and appends it to the empty
	 * shared list.
	 */
	class LoadAsync extends AsyncTask<String, Void, List<Message>> {
		String[] aResult = new String[2];

		@Override
		protected List<Message> doInBackground(String... params) {
			List<Message> arrMessagesAsync = null;
			if (params != null)
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_MENTIONS)) {
						aResult[0] = ASYNC_LOAD_MENTIONS;
						int offset = 0;
						arrMessagesAsync = ChatRoomApi.getMessageReplies(
								ChatPage.this, scheduleId, message.getId(), offset,
								pageSize);
						if (arrMessagesAsync != null)
							Log.i(TAG, "List Size: "
									+ arrMessagesAsync.size());
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}
			return arrMessagesAsync;
		}

		@Override
		protected void onPostExecute(List<Message> arrMessagesAsync) {
			try {
				if (aResult != null && aResult[0] != null
						&& aResult[0].equalsIgnoreCase(ASYNC_LOAD_MENTIONS)) {
					if (arrMessagesAsync != null && arrMessagesAsync.size() > 0) {
						arrMessages.addAll(arrMessagesAsync);
						adapterMessages.notifyDataSetChanged();
						// A short page ends paging; 12 replies against a page size of 30 means no
						// older-page loads. An empty or failed page ends paging too.
						if (arrMessagesAsync.size() < pageSize)
							isLoadMore = false;
					} else {
						isLoadMore = false;
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex);
			} finally {
				// loading is cleared in every outcome, which is what lets onScroll start loading
				// older pages.
				loading = false;
				if (loader != null)
					loader.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loader != null)
				loader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the next page, using the number of replies already held as the offset (30 after one
	 * full page), and puts the results at the top of the list.
	 */
	class LoadMoreAsync extends AsyncTask<String, Void, List<Message>> {
		String[] aResult = new String[2];
		@Override
		protected List<Message> doInBackground(String... params) {
			List<Message> arrMessagesAsync = null;
			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_MENTIONS)) {
						aResult[0] = ASYNC_LOAD_MENTIONS;
						long offset = 0;
						if (arrMessages != null) {
							offset = arrMessages.size();
						}
						arrMessagesAsync = ChatRoomApi.getMessageReplies(
								ChatPage.this, scheduleId, message.getId(), offset, pageSize);
						Log.i(TAG, "Offset value: " + offset);
						if (arrMessagesAsync != null) {
							Log.i(TAG, "List Size: " + arrMessagesAsync.size());
						}
					}						
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}
			}
			return arrMessagesAsync;
		}

		@Override
		protected void onPostExecute(List<Message> arrMessagesAsync) {
			try {
				if (aResult != null && aResult[0] != null
						&& aResult[0].equalsIgnoreCase(ASYNC_LOAD_MENTIONS)) {
					if (arrMessagesAsync != null && arrMessagesAsync.size() > 0) {
						// After 30 replies are inserted at index 0 they fill list positions 1 to
						// 30. Scrolling to position 30 lands on the last new row, just above the
						// reply that was first before.
						arrMessages.addAll(0, arrMessagesAsync);
						lvMessages.smoothScrollToPosition(arrMessagesAsync.size());
						adapterMessages.notifyDataSetChanged();
						Log.e(TAG, "chat updated");
						// Only a short page ends paging here; an empty result leaves isLoadMore
						// unchanged.
						if (arrMessagesAsync.size() < pageSize) {
							isLoadMore = false;
						}
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex);
			} finally {
				loading = false;
				if (loaderMore != null) {
					loaderMore.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loaderMore != null) {
				loaderMore.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inserts a mention into the input box on the UI thread, since row callbacks may call it.
	 * Mentioning oneself inserts nothing, but the token and text are still recorded for
	 * SetMentionsAsync.
	 */
	@Override
	public void mentionUser(final String strMention, final String otherUserToken) {
		try {
			if (!Util.isEmptyString(strMention)) {
				// Does nothing once the activity is finishing.
				if (this != null && !isFinishing()) {
					this.runOnUiThread(new Runnable() {
						public void run() {
							try {
								String userToken = Util.getUserTokenNew(ChatPage.this);
								rlSendLayout.setVisibility(View.VISIBLE);
								if (userToken.equals(otherUserToken)) {
									Util.mentionOtherUser(ChatPage.this, editMessage, "");
								} else {
									Util.mentionOtherUser(ChatPage.this, editMessage, strMention);
								}
								mapMentionsTokens.put(otherUserToken, strMention);
							} catch (Exception ex) {
								Log.e(TAG, ex);
							}
						}
					});
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The first back press closes an open emoji panel; only when it is closed does back
			// leave the page.
			if (smileyLayout.getVisibility() == View.VISIBLE) {
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
			super.onBackPressed();
		}
	}

	/**
	 * TextWatcher that treats each emoticon ImageSpan as a whole. If an edit touches any part of a
	 * span, the span and all its remaining text are removed after the edit.
	 */
	private class EmoticonHandler implements TextWatcher {
		private final EditText mEditor;
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

		public EmoticonHandler(EditText editor) {
			mEditor = editor;
			mEditor.addTextChangedListener(this);
		}

		/**
		 * Inserts an emoticon at the current selection, shown as an image span.
		 * 
		 * @param emoticon
		 *            the emoticon
		 * @param resource
		 *            The resource id of the emoticon icon.
		 */
		public void insert(String emoticon, int resource) {
			Drawable drawable = mEditor.getResources().getDrawable(resource);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			// The drawable's bounds are set to its own size before the span is built, because an
			// image span needs bounds to draw.
			ImageSpan span = new ImageSpan(drawable,
					DynamicDrawableSpan.ALIGN_BASELINE);

			int start = mEditor.getSelectionStart();
			int end = mEditor.getSelectionEnd();

			Editable message = mEditor.getEditableText();
			// The selection is replaced by the emoticon's text, and the image span covers exactly
			// that text. Exclusive bounds keep text typed at either edge outside the span.
			message.replace(start, end, emoticon);
			message.setSpan(span, start, start + emoticon.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
			// Only edits that remove or replace characters (count > 0) can break a span, so pure
			// inserts skip the search.
			if (count > 0) {
				int end = start + count;
				Editable message = mEditor.getEditableText();
				ImageSpan[] list = message.getSpans(start, end, ImageSpan.class);

				for (ImageSpan span : list) {
					int spanStart = message.getSpanStart(span);
					int spanEnd = message.getSpanEnd(span);
					// Keeps spans that overlap the replaced range at all. For a span covering 4 to
					// 8 and a deletion at 6, the ranges overlap, so the span is queued.
					if ((spanStart < end) && (spanEnd > start)) {
						mEmoticonsToRemove.add(span);
					}
				}
			}

		}

		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable text) {
			Editable message = mEditor.getEditableText();
			for (ImageSpan span : mEmoticonsToRemove) {
				int start = message.getSpanStart(span);
				int end = message.getSpanEnd(span);
				message.removeSpan(span);
				// Deletes whatever text the span still covers; in the example, 4 to 7 after one
				// character is gone. A span whose text has all gone has equal start and end and is
				// only detached.
				if (start != end) {
					message.delete(start, end);
				}
			}
			// Emptied after each edit so spans are not processed again on the next change.
			mEmoticonsToRemove.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Hides the keyboard while the page is torn down; if no view has focus, the exception
			// is logged.
			inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void zoomImageInDialog(Message msg) {
		try {
			// Opens a reply's image in the zoom screen with its raw media path.
			Intent zoomImageIntent = new Intent(this, ZoomImageViewActivity.class);
			zoomImageIntent.putExtra("image", msg.getMediaPath());
			startActivity(zoomImageIntent);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Opens the header message's media. The overload taking a Message opens a reply's image.
	 */
	public void zoomImageInDialog() {
		try {
			Intent zoomImageIntent = new Intent(this,
					ZoomImageViewActivity.class);
			zoomImageIntent.putExtra("image", message.getMediaPath());
			startActivity(zoomImageIntent);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
	
	/**
	 * Records a user action for the given message id. The token comes from the old user token,
	 * else the old dummy token, else "-1". The result is always null.
	 */
	private class UserActionAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... fields) {
			String result = null;
			String userToken = Util.getUserTokenOld(activity);
			if (Util.isEmptyString(userToken))
			{
				userToken = Util.getUserDummyTokenOld(activity);
				if (Util.isEmptyString(userToken))
				{
					userToken = "-1";
				}
			}
			try {
				ChatRoomApi.submitUserAction(userToken, "", fields[0], 
						33);
			} catch (Exception ex) {
				Log.e(TAG, ex);
			}
			return result;
		}
	}

	@Override
	public void showProfilePage(String useToken) {
		try {
			// Opens the profile screen for the given user token.
			Intent intent = new Intent(activity, ProfilePage.class);
			intent.putExtra("userToken", useToken);
			startActivity(intent);	
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
}
