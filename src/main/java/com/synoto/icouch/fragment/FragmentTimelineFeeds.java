/*
 * Loads the first page of timeline feeds for one program or banner and shows them as cards with
 * reply and like actions. onCreate reads the arguments, and onCreateView builds the list and
 * starts LoadFeedsAsync when online; that task's onPostExecute replaces the shared feed list the
 * adapter draws from. A tap on a feed with replies runs LoadRepliesAsync, which looks up the
 * program's schedule in the local database, fetches the replies and opens them in a dialog. Each
 * card's likes count starts LikesPage for that feed.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.adapter.TimelineReplyAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.quadator.app.LikesPage;
import com.quadator.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The timeline feeds of a program (list type 2, id = program id, ProgHome's first tab) or of a
 * brand banner (list type 6, id = banner id, ContentStoryPage). A tap on a feed with replies shows
 * them in a dialog; a tap on its likes count opens who liked it.
 */
public class FragmentTimelineFeeds extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "FragmentTimelineFeeds";
	/**
	 * Both the feed request and the reply request ask for this many items from offset 0, and no
	 * later pages are ever requested.
	 */
	private static final int PAGE_SIZE = 20;

	private Activity activity;
	/**
	 * Only 6 is checked for; any other value requests feeds by program id.
	 */
	private int listType;
	private String id = "";
	/**
	 * Applies to every card at once, not per feed.
	 */
	private boolean isBottomStrip;
	private ArrayList<TimelineFeed> arrFeeds = new ArrayList<TimelineFeed>();
	private FeedAdapter adapterFeeds;
	private ProgressBar loader;
	private TextView txtNoData;
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface, typefaceBold;
	private String reSize;

	/**
	 * @param position
	 *            the host's page index
	 * @param listType
	 *            2: the feeds of the program id, 6: the feeds of the banner id
	 * @param id
	 *            program id or banner id
	 * @param from
	 *            the host's page kind (3 a program's home, 0 a content page); the list does not
	 *            depend on it or on position
	 * @param isBottomStrip
	 *            whether each feed shows its strip of like and reply counts
	 */
	public static FragmentTimelineFeeds newInstance(int position, int listType, String id, int from,
			boolean isBottomStrip) {
		FragmentTimelineFeeds fragment = new FragmentTimelineFeeds();
		Bundle args = new Bundle();
		args.putInt("listType", listType);
		args.putString("id", id);
		args.putBoolean("isBottomStrip", isBottomStrip);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle args = getArguments();
			if (args != null) {
				listType = args.getInt("listType");
				id = Util.getValidString(args.getString("id"));
				isBottomStrip = args.getBoolean("isBottomStrip");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_timeline_feeds, container, false);
			activity = getActivity();
			typeface = CustomFont.get(activity);
			typefaceBold = CustomFont.getBold(activity);
			// Width query for feed images, computed from the screen width with the feed image
			// constant.
			reSize = "?width=" + Util.getElementWidth(Util.getScreenWidth(activity), Constants.IMAGE_WIDTH_FEED);

			loader = (ProgressBar) view.findViewById(R.id.pb_timeline_feeds);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data_feeds);
			txtNoData.setTypeface(typeface);
			ListView lvFeeds = (ListView) view.findViewById(R.id.lv_timeline_feeds);
			adapterFeeds = new FeedAdapter(activity, arrFeeds);
			lvFeeds.setAdapter(adapterFeeds);
			lvFeeds.setOnItemClickListener(this);

			// Offline, nothing is requested and the no-internet text stays until the view is
			// created again.
			if (InternetConnectivity.isInternetConnected(activity))
				new LoadFeedsAsync().execute();
			else {
				showNoData(R.string.no_data_internet);
				Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	/**
	 * Only shows the text; the list view's visibility is left as it is.
	 */
	private void showNoData(int resId) {
		txtNoData.setText(getResources().getString(resId));
		txtNoData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		try {
			TimelineFeed feed = arrFeeds.get(position);
			// Feeds without replies ignore the tap; the count comes from the loaded feed, not from
			// a fresh request.
			if (feed.getReplies() > 0) {
				if (InternetConnectivity.isInternetConnected(activity))
					new LoadRepliesAsync().execute(feed);
				else
					Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class LoadFeedsAsync extends AsyncTask<Void, Void, ArrayList<TimelineFeed>> {

		@Override
		protected void onPreExecute() {
			loader.setVisibility(View.VISIBLE);
			// Hidden while loading so an earlier no-data message does not show over the loader.
			txtNoData.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<TimelineFeed> doInBackground(Void... params) {
			try {
				String userToken = Util.getUserTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					// With no token the request still goes out, with "-1" as the token.
					userToken = "-1";
				}
				// listType 6 sends "&bannerid=" and any other type sends "&proid=", each followed
				// by the encoded id.
				String url = "https://backend.example/web_api/api_timeline.aspx?key=YOUR_API_KEY&token=" + userToken
						+ "&actid=1" + (listType == 6 ? "&bannerid=" : "&proid=") + Util.getURLEncodedString(id)
						+ "&offset=0&pagesize=" + PAGE_SIZE;
				Log.e(TAG, "Get Timeline Feeds URL: " + url.replace("token=" + userToken, "token=***"));

				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Get Timeline Feeds Response: " + strResponse);
				if (!Util.isEmptyString(strResponse))
					return TimelineApi.parseGetTimelineFeeds(new JSONObject(strResponse));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			// Reached on an empty response or any failure; onPostExecute shows this as no internet
			// rather than as an empty timeline.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<TimelineFeed> result) {
			try {
				loader.setVisibility(View.GONE);
				if (result == null) {
					showNoData(R.string.no_data_internet);
				} else {
					// Cleared before adding so a reload replaces the feeds instead of appending to
					// them. The adapter wraps this same list, so notifyDataSetChanged is enough to
					// redraw.
					arrFeeds.clear();
					arrFeeds.addAll(result);
					adapterFeeds.notifyDataSetChanged();
					// A response with zero feeds shows the no-feeds text instead.
					if (arrFeeds.isEmpty())
						showNoData(R.string.txt_no_feeds);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * A feed's replies are the chat replies the server keeps under the feed's id.
	 */
	private class LoadRepliesAsync extends AsyncTask<TimelineFeed, Void, ArrayList<TimelineReply>> {

		@Override
		protected ArrayList<TimelineReply> doInBackground(TimelineFeed... feeds) {
			ArrayList<TimelineReply> arrReplies = new ArrayList<TimelineReply>();
			try {
				// The replies go under the schedule the local database holds for the feed's program.
				ProgDataSource progDataSource = new ProgDataSource(activity);
				// The database is opened and closed before the network call, so it is not held
				// during the request.
				progDataSource.open();
				String scheduleId = progDataSource.getScheduleIdByProgId(feeds[0].getProgId());
				progDataSource.close();
				// Asks for the first PAGE_SIZE replies from offset 0 under the feed's id.
				for (Message msg : ChatRoomApi.getMessageReplies(activity, scheduleId, feeds[0].getId(), 0,
						PAGE_SIZE)) {
					// Each message becomes a reply row whose time is already formatted as month,
					// day and 12-hour time with an AM/PM marker.
					arrReplies.add(new TimelineReply(msg.getUserName(), msg.getUserImage(), msg.getMessage(),
							Util.getDisplayStringFromDate(msg.getTime(), "MMM dd, hh:mma")));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			// On a failure the list holds whatever was added before it, possibly nothing, and the
			// dialog still opens with it.
			return arrReplies;
		}

		@Override
		protected void onPostExecute(ArrayList<TimelineReply> arrReplies) {
			try {
				// No item listener is given, so no code of this class runs when a reply is tapped.
				new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.title_feed_replies))
						.setAdapter(new TimelineReplyAdapter(activity, arrReplies), null).show();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	private class FeedAdapter extends ArrayAdapter<TimelineFeed> {

		FeedAdapter(Context context, ArrayList<TimelineFeed> arrFeeds) {
			super(context, R.layout.timeline_feed_item, arrFeeds);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_feed_item, parent, false);
					ViewHolder holder = new ViewHolder();
					holder.txtProgName = (TextView) convertView.findViewById(R.id.txt_feed_prog_name);
					holder.txtProgName.setTypeface(typeface);
					holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_feed_title);
					holder.txtTitle.setTypeface(typefaceBold);
					holder.imgFeed = (NetworkImageViewFadeIn) convertView.findViewById(R.id.img_feed);
					holder.imgFeed.setDefaultImageResId(R.drawable.default_img_back);
					holder.imgFeed.setErrorImageResId(R.drawable.default_img_back);
					holder.txtDesc = (TextView) convertView.findViewById(R.id.txt_feed_desc);
					holder.txtDesc.setTypeface(typeface);
					holder.txtTime = (TextView) convertView.findViewById(R.id.txt_feed_time);
					holder.txtTime.setTypeface(typeface);
					holder.llBottomStrip = convertView.findViewById(R.id.ll_feed_bottom_strip);
					holder.txtLikes = (TextView) convertView.findViewById(R.id.txt_feed_likes);
					holder.txtLikes.setTypeface(typeface);
					holder.txtReplies = (TextView) convertView.findViewById(R.id.txt_feed_replies);
					holder.txtReplies.setTypeface(typeface);
					convertView.setTag(holder);
				}
				// Every field is set on each bind because the row may have shown another feed
				// before.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				final TimelineFeed feed = getItem(position);

				holder.txtProgName.setText(feed.getProgName());
				setTextOrHide(holder.txtTitle, feed.getLinkTitle());
				setTextOrHide(holder.txtDesc, feed.getDescription());
				setTextOrHide(holder.txtTime, Util.getDisplayStringFromDate(feed.getTime(), "MMM dd, hh:mma"));

				// A video shows its thumbnail, other media their own image.
				String image = !Util.isEmptyString(feed.getThumbnail()) ? feed.getThumbnail() : feed.getMediaPath();
				// With neither a thumbnail nor a media path the image view is hidden and the card
				// shows only its text.
				if (!Util.isEmptyString(image)) {
					holder.imgFeed.setVisibility(View.VISIBLE);
					// Unlike banner images, feed paths are always prefixed with the media host and
					// the width query.
					holder.imgFeed.setImageUrl("http://media.example/" + image + reSize, imageLoader);
				} else
					holder.imgFeed.setVisibility(View.GONE);

				holder.llBottomStrip.setVisibility(isBottomStrip ? View.VISIBLE : View.GONE);
				// The counts are set even when the strip is hidden.
				holder.txtLikes.setText(getResources().getString(R.string.txt_feed_likes, feed.getLikes()));
				// The likes count opens who liked the feed.
				holder.txtLikes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// LikesPage gets the feed's program id and feed id. The feed is this
						// bind's final local, so a recycled row opens the likes of the feed it
						// currently shows.
						startActivity(new Intent(activity, LikesPage.class).putExtra("listType", LikesPage.LIST_TYPE_FEED)
								.putExtra("ProgId", feed.getProgId()).putExtra("FeedId", feed.getId()));
					}
				});
				holder.txtReplies.setText(getResources().getString(R.string.txt_feed_replies, feed.getReplies()));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return convertView;
		}

		private void setTextOrHide(TextView textView, String text) {
			// Empty or missing text hides the view rather than leaving a blank line.
			textView.setVisibility(Util.isEmptyString(text) ? View.GONE : View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * Caches the card's views in the row's tag. llBottomStrip is a plain View because only its
	 * visibility changes.
	 */
	static class ViewHolder {
		protected TextView txtProgName;
		protected TextView txtTitle;
		protected NetworkImageViewFadeIn imgFeed;
		protected TextView txtDesc;
		protected TextView txtTime;
		protected View llBottomStrip;
		protected TextView txtLikes;
		protected TextView txtReplies;
	}
}
