/*
 * Shows one notification in detail, read from the fragment arguments set by newInstance, and wires
 * its image area to open a link, a zoomable image or a video player. onCreateView does all the
 * work. It inflates the layout and sizes the image from the screen. It then picks a layout by
 * notification type: 1 is text only, 2 is an image, and 3 is a video thumbnail with a play icon.
 * Relative media paths are joined to ROOT_URL before loading. A video tap also submits a user
 * action on a background task and, when a stored preference allows, pushes a tracking event.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.quadator.app.AdTechVideoActivity;
import com.quadator.app.R;
import com.quadator.app.ZoomImageViewActivity;
import com.norvonia.android.sdk.NorvoNiaAPI;

import java.util.HashMap;

public class FragmentNotificationDetail extends Fragment implements OnClickListener {

	private final static String TAG = "FragmentNotificationDetail ::";
	// Base for relative media paths
	private final static String ROOT_URL = "http://media.example/";
	/**
	 * Prefix for video thumbnails; the video id and "/0.jpg" are appended to it.
	 */
	private final static String YOUTUBE_THUMBNAIL = "http://img.youtube.com/vi/";
	
	private AppNotification notification;
	private ActionBarActivity activity;
	private Typeface typeface;
	/**
	 * Static, so every instance of this fragment shares one preferences handle, which each
	 * onCreateView reassigns.
	 */
	private static SharedPreferences sharedPref;
	
	private TextView txtNotificationHeader;
	private TextView txtNotificationDetail;
	private TextView txtNotificationTiming;
	private ImageView imgPlay;
	private NetworkImageViewFadeIn imgNotification;
	private RelativeLayout rlNotificationImage;
	
	/**
	 * Taken from the application singleton when the fragment is constructed, and checked for null
	 * before each image load.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	
	private int screenWidth;
	private int screenHeight;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Query suffix appended only to relative image paths; a width of 1080 gives "?width=1080".
	 */
	private String reSize;
	private int notificationImgWidth;
	
	
	
	/**
	 * The notification goes in the arguments, so a fragment built by the system keeps it.
	 */
	public static FragmentNotificationDetail newInstance(AppNotification notification) {
		FragmentNotificationDetail f = new FragmentNotificationDetail();
		Bundle args = new Bundle();
		args.putParcelable("Notification", notification);
		f.setArguments(args);
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView is called");
		// Read on every view creation, so a fragment recreated by the system still gets the
		// notification that newInstance stored.
		notification = getArguments().getParcelable("Notification");
		if(notification != null) {
			Log.e(TAG, "notification Type: " + notification.getType());
			Log.e(TAG, "notification Description: " + notification.getDescription());
		}
		else {
			Log.e(TAG, "notification is null");
		}
		View view = null;
		// Any exception while binding views is caught and logged. The view is still returned,
		// possibly only partly filled, or null if inflation itself failed.
		try {
			view = inflater.inflate(R.layout.fragment_notification_detail, container, false);
			
			activity = (ActionBarActivity) getActivity();
			typeface = CustomFont.get(activity);
			
			sharedPref = activity.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			
			screenWidth = Util.getScreenWidth(activity);
			screenHeight = Util.getScreenHeight(activity);
			
			// The image spans the full screen width, and its height is a screen-relative value
			// from Util.
			imageWidth = screenWidth;
			imageHeight = Util.getElementHeight(screenHeight, 195);
			
			imgNotification = (NetworkImageViewFadeIn) view.findViewById(R.id.img_notification);
			imgNotification.setErrorImageResId(R.drawable.default_prog_img);
			imgNotification.setDefaultImageResId(R.drawable.default_prog_img);
			// Setting the height on the existing layout params before layout gives the image box
			// its final size before any bitmap arrives.
			imgNotification.getLayoutParams().height = imageHeight;
			notificationImgWidth = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_FEED);
			reSize = "?width=" + imageWidth;
			
			txtNotificationDetail = (TextView) view.findViewById(R.id.txt_notification_details);
			txtNotificationDetail.setTypeface(typeface);
			
			txtNotificationHeader = (TextView) view.findViewById(R.id.txt_notification_header);
			txtNotificationHeader.setTypeface(typeface);
			// The header is never shown as text; in the image case it is used as a link target
			// instead.
			txtNotificationHeader.setVisibility(View.GONE);
			
			txtNotificationTiming = (TextView) view.findViewById(R.id.txt_notification_timing);
			txtNotificationTiming.setTypeface(typeface);
			
			imgPlay = (ImageView) view.findViewById(R.id.img_play);
			rlNotificationImage = (RelativeLayout) view.findViewById(R.id.rl_notification_image);
			
			// An empty time hides the timing row instead of leaving a blank line.
			String strTime = notification.getTime();
			if(!Util.isEmptyString(strTime)) {
				txtNotificationTiming.setVisibility(View.VISIBLE);
				txtNotificationTiming.setText(strTime);
			}
			else {
				txtNotificationTiming.setVisibility(View.GONE);
			}
			
			// Types other than 1, 2 and 3, and types 2 and 3 with an empty media path, match no
			// branch. In that case only the time is shown and the detail text keeps its layout
			// value.
			if(notification.getType() == 1) {
				imgNotification.setVisibility(View.GONE);
				imgPlay.setVisibility(View.GONE);
				
				txtNotificationDetail.setText(notification.getDescription());
			}
			else if(notification.getType() == 2 && !Util.isEmptyString(notification.getMediaPath())) {
				imgNotification.setVisibility(View.VISIBLE);
				imgPlay.setVisibility(View.GONE);
				
				txtNotificationDetail.setText(notification.getDescription());
				
				if(imageLoader != null) {
					if(!Util.isEmptyString(notification.getMediaPath())) {
						String img;
						Log.e(TAG, notification.getMediaPath());
						if(!notification.getMediaPath().contains("http://") && !notification.getMediaPath().contains("https://"))
							img = ROOT_URL + notification.getMediaPath() + reSize;
						else 
							img = notification.getMediaPath();
						imgNotification.setImageUrl(img, imageLoader);
					}
				}
				rlNotificationImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (InternetConnectivity.isInternetConnected(activity)) {
							try {
								
								FlurryAgent.logEvent("Notification Image Click");
								
								// A non-empty header is opened as a URI by the system. Otherwise
								// the media path on ROOT_URL, without resize, goes to the zoom
								// screen.
								if (!Util.isEmptyString(notification.getHeader())) {
									// trim strips stray whitespace that would otherwise become
									// part of the parsed URI.
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(notification
															.getHeader()
															.trim()));
									activity.startActivity(intent);
								} else {
									Intent intentImg = new Intent(
											activity,
											ZoomImageViewActivity.class);
									String image = notification.getMediaPath();
									// Absolute paths pass through unchanged. Relative ones get
									// ROOT_URL but no width suffix, so the zoom screen receives
									// the unsized image.
									intentImg.putExtra("image", image.contains("http://")
											|| image.contains("https://") ? image : ROOT_URL + image);
									activity.startActivity(intentImg);
								}

							} catch (Exception ex) {
								// A failure to start either activity, such as no handler for the
								// URI, is logged rather than crashing the tap.
								Log.e(TAG, ex);
							}
							FlurryAgent.logEvent("NotificationImage Click");
						} else
							Util.showToastNoInternet(activity);
					}
				});
				
			}
			else if (notification.getType() == 3 && !Util.isEmptyString(notification.getMediaPath())) {
				imgNotification.setVisibility(View.VISIBLE);
				imgPlay.setVisibility(View.VISIBLE);
				
				txtNotificationDetail.setText(notification.getDescription());

				// Trimmed once and captured by the click listener below, so the thumbnail and the
				// tap work from the same string.
				String videoUrl = notification.getMediaPath().trim();
				String videoImg = "";
				if (!Util.isEmptyString(videoUrl)) {
					// Marker order matters: "cnwk=" and "u=" are tested before "y=", so a URL
					// containing both "u=" and "y=" is treated as a "u=" video. Those two kinds
					// use the notification's own thumbnail, resolved the same way as image paths.
					if (videoUrl.contains("cnwk=") || videoUrl.contains("u=")) {
						if(!notification.getThumbnail().contains("http://") && !notification.getThumbnail().contains("https://"))
							videoImg = ROOT_URL + notification.getThumbnail() + reSize;
						else 
							videoImg = notification.getThumbnail();
					} else if (videoUrl.contains("y=")) {
						// Everything after the first "y=" is the video id, so "...y=abc123" gives
						// YOUTUBE_THUMBNAIL + "abc123/0.jpg". With no known marker, videoImg stays
						// empty.
						String videoId = videoUrl.substring(videoUrl.indexOf("y=") + "y=".length());
						videoImg = YOUTUBE_THUMBNAIL + videoId + "/0.jpg";
					}
				}
				if (imageLoader != null) {
					try {
						imgNotification.setImageUrl(videoImg, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				rlNotificationImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (InternetConnectivity.isInternetConnected(activity)) {
								if (!Util.isEmptyString(videoUrl)) {
									// Runs off the main thread and is not waited on, so the video
									// opens whether or not the submit succeeds.
									new UserActionAsync().execute(notification.getId());

									// Tracking is opt-in through a stored flag that defaults to
									// false when absent.
									if (sharedPref.getBoolean("isEventTrackingNorvonia", false)) {
											trackVideoEventWIZ(notification.getId());
									}

									// Uses the same marker order as the thumbnail. The text after
									// the first matching marker becomes videoPath, and videoType
									// tells the player which kind it is: 4, 1 or 2.
									if (videoUrl.contains("cnwk=")) {

										FlurryAgent.logEvent("Notification Client Video Click");

										String videoPath = videoUrl.substring(videoUrl.indexOf("cnwk=") + "cnwk=".length());
										Intent intentVideo = new Intent(activity, AdTechVideoActivity.class);
										intentVideo.putExtra("videoPath", videoPath);
										intentVideo.putExtra("videoType", 4); // Custom
												
										intentVideo.putExtra("FeedId", notification.getId());
										activity.startActivity(intentVideo);
									} else if (videoUrl.contains("u=")) {

										FlurryAgent.logEvent("Notification Url Video Click");

										String videoPath = videoUrl.substring(videoUrl.indexOf("u=") + "u=".length());
										Intent intentVideo = new Intent(activity, AdTechVideoActivity.class);
										intentVideo.putExtra("videoPath", videoPath);
										intentVideo.putExtra("videoType", 1); // Normal
										intentVideo.putExtra("FeedId", notification.getId());
										activity.startActivity(intentVideo);
									} else if (videoUrl.contains("y=")) {

										FlurryAgent.logEvent("Notification Youtube Video Click");

										String videoPath = videoUrl.substring(videoUrl.indexOf("y=") + "y=".length());
										Intent intentVideo = new Intent(activity, AdTechVideoActivity.class);
										intentVideo.putExtra("videoPath", videoPath);
										intentVideo.putExtra("videoType", 2); // Youtube
										intentVideo.putExtra("FeedId", notification.getId());
										activity.startActivity(intentVideo);
									}
								}
							} else
								Util.showToastNoInternet(activity);
						} catch (Exception e) {
							Log.e(TAG, e);
						} catch(Error error) {
			    			// Errors are caught as well as exceptions, so even a failure of that
			    			// kind while opening the player is logged instead of ending the app.
			    			Log.e(TAG, error);
			    		}
					}
				});
			}
		
		} catch(Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    
	    Log.i(TAG, "onActivityCreated");
	    
	    try{
	    	// Keeps this fragment instance, and so its fields, across activity recreation such as
	    	// rotation. onCreateView still runs again and rebinds the views.
	    	setRetainInstance(true);
	    } catch(Exception e)
	    {
	    	Log.e(TAG, e);
	    }

	}

	
	private void trackVideoEventWIZ(String feedId) {

		try {

			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			// Builds a property map with the feed id and a fixed list type, then pushes it as a
			// "Video Viewed" event; any failure is only logged.
			final NorvoNiaAPI wr = NorvoNiaAPI.getInstance(activity);

			final HashMap<String, Object> props = new HashMap<String, Object>();
			props.put("Feed Id", feedId);
			props.put("List Type", "Notification");
			wr.event.push("Video Viewed", props);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Submits the tap as user action 33 for the given notification id on a background thread; its
	 * result string is never assigned, so it returns null.
	 */
	private class UserActionAsync extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String response = null;
			
			// Falls back from the user token to the dummy token and then to "-1", so the call is
			// always made with a non-empty token.
			String token = Util.getUserTokenOld(activity);
			if(Util.isEmptyString(token)) {
				token = Util.getUserDummyTokenOld(activity);
				if(Util.isEmptyString(token))
					token = "-1";
			}
			try {

				// A failed submit is logged and otherwise ignored; nothing reports it back to the
				// screen.
				ChatRoomApi.submitUserAction(token, "", params[0], 33);

			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return response;
		}
	}
	
}
