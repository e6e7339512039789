/*
 * Shows the list of users who liked something. onCreate reads the extras, sets up the list and,
 * when online, calls loadLikes. Its Volley request parses a successful answer into arrLikes, and
 * both success and failure end in showResult. Chat screens use the static setChatActivities and
 * mentionUser to pick a user from the list and return; onDestroy clears those statics.
 */
package com.quadator.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.LikesAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Who liked a chat message (listType 1) or a timeline feed (listType 2), from the extras listType,
 * ProgId, ScheduleId and FeedId. A row's mention goes back to the chat screen that opened the list.
 */
public class LikesPage extends TrackedActionBarActivity {
	private static final String TAG = "LikesPage::";
	public static final int LIST_TYPE_CHAT = 1;
	public static final int LIST_TYPE_FEED = 2;

	/**
	 * Static so the static mentionUser can reach them: the page shown last and the chat screen
	 * that opened it. Both are cleared when that page is destroyed.
	 */
	private static LikesPage activity = null;
	private static ChatActivities chatActivities = null;

	private ArrayList<Follower> arrLikes = new ArrayList<Follower>();
	private LikesAdapter adapterLikes;
	private ListView lvLikes;
	private TextView txtNoLikes;
	private FrameLayout loader;
	private int listType;
	private String progId = "", scheduleId = "", feedId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.likes_page);
		try {
			activity = this;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A missing listType means chat. With no extras at all, listType stays 0 and the
				// strings stay "", which also takes the chat branch.
				listType = bundle.getInt("listType", LIST_TYPE_CHAT);
				progId = bundle.getString("ProgId");
				scheduleId = bundle.getString("ScheduleId");
				feedId = bundle.getString("FeedId");
			}

			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(this.getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_likes));

			loader = (FrameLayout) findViewById(R.id.loader_likes);
			txtNoLikes = (TextView) findViewById(R.id.txt_no_likes);
			txtNoLikes.setTypeface(CustomFont.get(this));
			lvLikes = (ListView) findViewById(R.id.lv_likes);
			int imgWidthUser = Util.getElementWidth(Util.getScreenWidth(this), Constants.IMAGE_WIDTH_CHAT_USER);
			adapterLikes = new LikesAdapter(this, arrLikes, imgWidthUser);
			lvLikes.setAdapter(adapterLikes);

			// When offline, the loader is hidden at once and no request is made.
			if (InternetConnectivity.isInternetConnected(this)) {
				loadLikes();
			} else {
				loader.setVisibility(View.GONE);
				Util.showToastNoInternet(this);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Fetches the list of who liked the message or feed and shows it.
	 */
	private void loadLikes() {
		try {
			String userToken = Util.getUserTokenOld(this);
			if (Util.isEmptyString(userToken)) {
				// With no stored token, "-1" is sent as the token.
				userToken = "-1";
			}
			String url;
			// Feed likes come from the timeline endpoint, keyed by program and feed; chat likes
			// come from the chat endpoint, keyed by schedule and feed.
			if (listType == LIST_TYPE_FEED) {
				url = "https://backend.example/web_api/api_timeline.aspx?key=YOUR_API_KEY&actid=3&token=" + userToken
						+ "&proid=" + progId + "&feedid=" + feedId;
			} else {
				url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY&actid=13&token=" + userToken
						+ "&scheduleid=" + scheduleId + "&feedid=" + feedId;
			}
			// The token is replaced with *** in the logged URL.
			Log.e(TAG, "Liked By URL: " + url.replace("token=" + userToken, "token=***"));

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e(TAG, "Liked By Response: " + response.toString());
								// The list is cleared before filling, so a repeated load replaces
								// the rows instead of appending to them.
								arrLikes.clear();
								if (listType == LIST_TYPE_FEED) {
									arrLikes.addAll(TimelineApi.parseLikedByFeedList(response));
								} else {
									arrLikes.addAll(ChatRoomApi.parseLikedByChatList(response));
								}
								adapterLikes.notifyDataSetChanged();
								// Called after the adapter is notified, so the list and the
								// empty-state text agree.
								showResult();
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Liked By Error: " + error.getMessage());
							// The loader is hidden on failure too; with no rows loaded, the
							// no-likes text shows.
							showResult();
						}
					});
			AppContext.getInstance().addToRequestQueue(request);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void showResult() {
		loader.setVisibility(View.GONE);
		// The no-likes text shows only when the list is empty.
		txtNoLikes.setVisibility(arrLikes.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * The chat screen that opens this page hands itself here first, so that a mention made from
	 * the list reaches its message box.
	 */
	public static void setChatActivities(ChatActivities chatScreen) {
		chatActivities = chatScreen;
	}

	/**
	 * Hands the mention (e.g. "@sam ") and the mentioned user's token to the chat screen that
	 * opened the list, and closes the list so that screen shows again. Without such a screen (a
	 * feed's likes) nothing is mentioned.
	 */
	public static void mentionUser(final String strMention, final String otherUserToken) {
		try {
			// An empty mention is ignored, and so is a call with no chat screen registered.
			if (chatActivities != null && !Util.isEmptyString(strMention)) {
				chatActivities.mentionUser(strMention, otherUserToken);
				// The page is finished only if it isn't already closing.
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			} else {
				Log.e(TAG, "No chat screen to mention in");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the current page clears the statics, so an older page destroyed after a newer one
		// opened doesn't drop the newer page's chat screen.
		if (activity == this) {
			activity = null;
			chatActivities = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so no item reaches the default handling.
		return true;
	}
}
