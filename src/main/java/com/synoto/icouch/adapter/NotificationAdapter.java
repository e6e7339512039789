/*
 * Binds a list of AppNotification records to rows of the notification_item layout. getView
 * inflates a row only when no recycled view is passed in, caches the row's child views in a
 * ViewHolder stored as its tag, and fills in the time and description. It then picks the image
 * from the notification's type: a fixed drawable for types 4, 5 and 6, a network image for type 2,
 * a network image with a play overlay for type 3, and no image otherwise. Network images come
 * through the shared Volley ImageLoader from AppContext, and relative media paths get the
 * configured width appended.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.quadator.app.R;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<AppNotification> {
	private static final String TAG = "NotificationAdapterNew ::";
	private Activity activity;
	/**
	 * Taken from the app-wide AppContext singleton; getView checks it for null before each network
	 * load and skips fetching when it is null.
	 */
	private ImageLoader imageLoader = AppContext.getInstance()
			.getImageLoader();
	/**
	 * Same list handed to super; getView reads each item by position straight from it.
	 */
	private ArrayList<AppNotification> arrNotification;
	private int imgWidthNotification;
	private String reSize;

	public NotificationAdapter(Activity activity, int imgWidthNotification,
			ArrayList<AppNotification> arrNotification) {
		super(activity, R.layout.notification_item, arrNotification);
		this.activity = activity;
		this.arrNotification = arrNotification;
		this.imgWidthNotification = imgWidthNotification;
		// Query suffix added only to relative media paths; for example, a width of 200 gives
		// "?width=200".
		reSize = "?width=" + imgWidthNotification;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			// Inflate and look up child views only when no recycled row is passed; every later
			// call relies on the holder stored as the row's tag.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.notification_item, parent,
						false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgNotificaton = (NetworkImageViewFadeIn) row
						.findViewById(R.id.img_notification);
				// The error and default images are the same placeholder, shown both while loading
				// and after a failed fetch.
				viewHolder.imgNotificaton
						.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgNotificaton
						.setDefaultImageResId(R.drawable.default_prog_img);
				viewHolder.txtDescription = (TextView) row
						.findViewById(R.id.txt_message);
				viewHolder.txtTime = (TextView) row.findViewById(R.id.txt_time);
				viewHolder.imgDefaultIcon = (ImageView) row
						.findViewById(R.id.img_notification_default);
				viewHolder.imgPlay = (ImageView) row.findViewById(R.id.img_play);
				viewHolder.rlNotificationImage = (RelativeLayout) row
						.findViewById(R.id.rl_notification_left);
				viewHolder.rlNotificationRight = (RelativeLayout) row
						.findViewById(R.id.rl_notification_right);
				row.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) row.getTag();
			AppNotification appNotification = arrNotification.get(position);
			holder.txtTime.setText(appNotification.getTime());
			holder.txtDescription.setText(appNotification.getDescription());
			// Each branch sets the visibility of all three image views because rows are recycled;
			// a branch that skipped one would keep the previous item's state.
			if (appNotification.getType() == 4) {
				holder.imgNotificaton.setVisibility(View.GONE);
				holder.imgPlay.setVisibility(View.GONE);
				holder.imgDefaultIcon.setVisibility(View.VISIBLE);
				holder.imgDefaultIcon.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.default_link_icon));
			} else if (appNotification.getType() == 5) {
				holder.imgNotificaton.setVisibility(View.GONE);
				holder.imgPlay.setVisibility(View.GONE);
				holder.imgDefaultIcon.setVisibility(View.VISIBLE);
				holder.imgDefaultIcon.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.default_poll_icon));
			} else if (appNotification.getType() == 6) {
				holder.imgNotificaton.setVisibility(View.GONE);
				holder.imgPlay.setVisibility(View.GONE);
				holder.imgDefaultIcon.setVisibility(View.VISIBLE);
				holder.imgDefaultIcon.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.default_quiz_icon));
			}

			// notification image message
			else if ((appNotification.getType() == 2)
					&& !Util.isEmptyString(appNotification.getMediaPath())) {
				// A type 2 item with an empty media path falls through to the final branch and
				// shows no image.
				holder.imgNotificaton.setVisibility(View.VISIBLE);
				holder.imgPlay.setVisibility(View.GONE);
				holder.imgDefaultIcon.setVisibility(View.GONE);
				if (imageLoader != null) { // Load notification image
					if (!Util.isEmptyString(appNotification.getMediaPath())) {
						String picturePath = "";
						Log.e(TAG, appNotification.getMediaPath());
						// A path without an http or https scheme is treated as relative: "a.jpg"
						// with width 200 becomes the media host plus "a.jpg?width=200". Absolute
						// URLs are used unchanged, with no suffix.
						if (!appNotification.getMediaPath().contains("http://")
								&& !appNotification.getMediaPath().contains(
										"https://")) {
							picturePath = "http://media.example/"
									+ appNotification.getMediaPath() + reSize;
						} else {
							picturePath = appNotification.getMediaPath();
						}
						holder.imgNotificaton
								.setImageUrl(picturePath, imageLoader);
					}
				}
			} else if ((appNotification.getType() == 3)
					&& !Util.isEmptyString(appNotification.getMediaPath())) {
				holder.imgNotificaton.setVisibility(View.VISIBLE);
				holder.imgPlay.setVisibility(View.VISIBLE);
				holder.imgDefaultIcon.setVisibility(View.GONE);
				holder.txtDescription.setText(appNotification.getDescription());
				String picturePath = "";
				String url = appNotification.getMediaPath().trim();
				if (!Util.isEmptyString(url)) {
					// This check comes first, so a URL containing "cnwk=" or "u=" uses the item's
					// own thumbnail, resolved like a type 2 path, even if it also contains "y=".
					if (url.contains("cnwk=") || (url.contains("u="))) {
						// video with its own thumbnail
						if (appNotification.getThumbnail().contains("http://")
								|| appNotification.getThumbnail().contains(
										"https://")) {
							picturePath = appNotification.getThumbnail();
						} else {
							picturePath = "http://media.example/"
									+ appNotification.getThumbnail() + reSize;
						}
					} else {
						if (url.contains("y=")) {
							// its youtube video
							String videoId = url.substring(url.indexOf("y=")
									+ "y=".length());
							picturePath = "http://img.youtube.com/vi/"
									+ videoId + "/" + "0.jpg";
						}
					}
				}
				if (imageLoader != null) {
					// A failure while setting the image URL is logged here, so it never reaches
					// the outer handler.
					try {
						holder.imgNotificaton.setImageUrl(picturePath,
								imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			} else {
				// Other types, and types 2 and 3 without a media path, hide the whole image area.
				holder.imgNotificaton.setVisibility(View.GONE);
				holder.imgPlay.setVisibility(View.GONE);
				holder.imgDefaultIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception while binding is logged, and the row is returned as far as it was
			// filled, so one bad item does not stop the list from drawing.
			Log.e(TAG, e);
		}
		return row;
	}

	/**
	 * Holds the child views found once per inflated row, so binding a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		private NetworkImageViewFadeIn imgNotificaton;
		private TextView txtDescription;
		private TextView txtTime;
		private ImageView imgDefaultIcon;
		private ImageView imgPlay;
		private RelativeLayout rlNotificationImage;
		private RelativeLayout rlNotificationRight;

	}

}
