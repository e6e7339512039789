/*
 * Binds each chat message in a list to a recycled row. The row layout depends on the message type
 * and media path: a sticker, a video thumbnail, an image, or text only. Taps are wired to profile,
 * like, likes list, reply and media actions. The constructor works out the width query suffixes,
 * fonts and alternating row color once, so getView only reads them. Clicks go to the
 * ChatActivities callback or start other activities, and a video tap also reports the view in the
 * background through UserActionAsync. Listeners are set again on each bind so a recycled row
 * always acts on its current message.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.TextViewEmoji;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.quadator.app.AdTechVideoActivity;
import com.quadator.app.ChatPage;
import com.quadator.app.LikesPage;
import com.quadator.app.R;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {

	private final String TAG = "MessageAdapter::";

	/**
	 * Holds a row's child views, found once after inflation and stored as the row's tag, so a
	 * recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		
		protected RelativeLayout rlOther;
		protected RelativeLayout rlContentOther;
		
		protected TextView txtUserOther;
		protected TextView txtTimeOther;
		protected TextViewEmoji txtMessageOther;
		protected FrameLayout flLikeOther;
		protected FrameLayout flLikeCountOther;
		protected TextView txtLikeCountOther;
		protected FrameLayout flReplyOther;
		protected FrameLayout flReplyCountOther;
		protected TextView txtReplyCountOther;
		protected ToggleButton tbLikeOther;
		protected RoundedImageView imgUserOther;
		protected ImageView imgUserTwitterOther;
		protected NetworkImageViewFadeIn imgImageOther;
		protected ImageView imgPlayIconOther;
		protected NetworkImageViewFadeIn imgStickerOther;
		protected RelativeLayout rlImageOther;
		
	}
	
	private Activity context = null;
	private List<Message> arrMessages = null;
	private int adapterType;
	
	/**
	 * Width query suffixes added to relative image paths so each image is requested at the size of
	 * its view; for example, a width of 300 gives "?width=300".
	 */
	private String reSize = "";
	private String reSizeUser = "";
	private String reSizeSticker = "";
	private int imgWidth;
	private int imgWidthUser;
	private int screenWidth;
	private int imgWidthSticker;
	private Typeface typeface;
	private Typeface typefaceBold;
	private ChatActivities chatActivities = null;
	/**
	 * Background for odd positions; even positions have no background.
	 */
	private int colorBack;
	private String titleShare;
	private SharedPreferences sharedPref;
	private String progName = "";
	private String progId = "";
	
	/**
	 * Shared image loader; each use in getView checks it for null first and skips loading when it
	 * is null.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	
	/**
	 * The same list goes to the superclass and is indexed directly in getView, so the row count
	 * and the bound messages come from one list; callers must change this list itself before
	 * notifying the adapter.
	 */
	public MessageAdapter(Activity context, ChatActivities chatActivities, List<Message> arrMessages, int adapterType, int imgWidth, int imgWidthUser, String progName, String progId) {
		
		super(context, R.layout.chat_list_item, arrMessages);
		
		this.context = context;
		this.chatActivities = chatActivities;
		this.arrMessages = arrMessages;
		this.adapterType = adapterType;
		this.imgWidth = imgWidth;
		this.imgWidthUser = imgWidthUser;
		this.progName = progName;
		this.progId = progId;
		
		screenWidth = Util.getScreenWidth(context);
		// Sticker width is derived from the screen width rather than passed in like the image and
		// avatar widths.
		imgWidthSticker = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_STICKER);
		
		reSize = "?width=" + imgWidth;
		reSizeUser = "?width=" + imgWidthUser;
		reSizeSticker = "?width=" + imgWidthSticker;
		typeface = CustomFont.get(context);
		typefaceBold = CustomFont.getBold(context);
		
		colorBack = context.getResources().getColor(R.color.chat_box_other);
		titleShare = context.getResources().getString(R.string.title_share_dialog);
		sharedPref = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
		
	}

	/**
	 * Reuses convertView when given, otherwise inflates a row and builds its holder, then binds
	 * the message at position. Any exception while binding is logged and the partly bound row is
	 * still returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			
			// Inflates with attachToRoot false so the list adds the row itself. Image and sticker
			// widths and their placeholder images are fixed here once per inflated row, since they
			// do not change per message.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.chat_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.rlOther = (RelativeLayout)rowView.findViewById(R.id.rl_other);
				viewHolder.rlContentOther = (RelativeLayout)rowView.findViewById(R.id.rl_other_content);
				
				viewHolder.txtUserOther = (TextView)rowView.findViewById(R.id.txt_other_user);
				viewHolder.txtUserOther.setTypeface(typeface);
				viewHolder.txtUserOther.setTypeface(typefaceBold);
				viewHolder.txtTimeOther = (TextView)rowView.findViewById(R.id.txt_other_time);
				viewHolder.txtTimeOther.setTypeface(typeface);
				viewHolder.txtMessageOther = (TextViewEmoji)rowView.findViewById(R.id.txt_other_message);
				viewHolder.txtMessageOther.setTypeface(typeface);
				
				viewHolder.flLikeCountOther = (FrameLayout)rowView.findViewById(R.id.fl_txt_other_like_count);
				viewHolder.txtLikeCountOther = (TextView)rowView.findViewById(R.id.txt_other_like_count);
				viewHolder.txtLikeCountOther.setTypeface(typeface);
				viewHolder.flReplyCountOther = (FrameLayout)rowView.findViewById(R.id.fl_txt_other_reply_count);
				viewHolder.txtReplyCountOther = (TextView)rowView.findViewById(R.id.txt_other_reply_count);
				viewHolder.txtReplyCountOther.setTypeface(typeface);
				
				viewHolder.tbLikeOther = (ToggleButton)rowView.findViewById(R.id.tb_other_like);
				viewHolder.imgUserOther = (RoundedImageView)rowView.findViewById(R.id.img_other_user);
				viewHolder.imgUserOther.setLongClickable(true);
				
				viewHolder.imgImageOther = (NetworkImageViewFadeIn) rowView.findViewById(R.id.img_other_image);
				viewHolder.imgImageOther.getLayoutParams().width = imgWidth;
				viewHolder.imgImageOther.setErrorImageResId(R.drawable.default_chat_img);
				viewHolder.imgImageOther.setDefaultImageResId(R.drawable.default_chat_img);
				
				viewHolder.imgStickerOther = (NetworkImageViewFadeIn) rowView.findViewById(R.id.img_other_sticker);
				viewHolder.imgStickerOther.getLayoutParams().width = imgWidthSticker;
				viewHolder.imgStickerOther.setErrorImageResId(R.drawable.default_sticker_img);
				viewHolder.imgStickerOther.setDefaultImageResId(R.drawable.default_sticker_img);
				
				viewHolder.imgPlayIconOther = (ImageView)rowView.findViewById(R.id.img_other_play);
				viewHolder.flLikeOther = (FrameLayout)rowView.findViewById(R.id.fl_other_like);
				viewHolder.flReplyOther = (FrameLayout)rowView.findViewById(R.id.fl_other_reply);
				viewHolder.rlImageOther = (RelativeLayout)rowView.findViewById(R.id.rl_other_image);
				viewHolder.rlImageOther.setLongClickable(true);
				viewHolder.imgUserTwitterOther = (ImageView)rowView.findViewById(R.id.img_user_twitter);
				
				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			// Both branches are needed because a recycled row may carry the other position's
			// background.
			if(position % 2 == 0) {
				holder.rlOther.setBackgroundDrawable(null);
			} else {
				holder.rlOther.setBackgroundColor(colorBack);
			}
			final Message msg = arrMessages.get(position);
			// Resets visibility that a recycled row may have changed, before the per-message logic
			// runs.
			holder.rlOther.setVisibility(View.VISIBLE);
			holder.imgUserTwitterOther.setVisibility(View.GONE);
			String userImg = "http://chat.example/img/profile/" + msg.getUserImage() + reSizeUser;
			Log.e(TAG, "user img path: " + userImg);
			// An empty image name shows the default avatar instead of requesting a URL with no
			// name. The catch also falls back to the default if the helper throws.
			if(!Util.isEmptyString(msg.getUserImage())) {
				try {
					Log.e(TAG, "user img path: " + userImg);
					UrlImageViewHelper.setUrlDrawable(holder.imgUserOther, userImg, R.drawable.default_user);
					
				} catch (Exception e) {
					holder.imgUserOther.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				holder.imgUserOther.setImageResource(R.drawable.default_user);
			}
			
			// The profile to open is identified by a token derived from the message's user image
			// name, not by a separate user id.
			holder.imgUserOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivities.showProfilePage(Util.getUserTokenAsImage(msg.getUserImage()));
				}
			});

			holder.txtUserOther.setText(msg.getUserName());
			holder.txtUserOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivities.showProfilePage(Util.getUserTokenAsImage(msg.getUserImage()));
				}
			});
			// For example, a time in the evening of 5 March renders like "05 Mar, 07:30PM".
			holder.txtTimeOther.setText(Util.getDisplayStringFromDate(msg.getTime(), "dd MMM, hh:mma"));
			// sticker messages (type 105) show their text only in a dialog
			if(Util.isEmptyString(msg.getMessage()) || msg.getType() == 105) {
				holder.txtMessageOther.setVisibility(View.GONE);
			} else {
				holder.txtMessageOther.setVisibility(View.VISIBLE);
				holder.txtMessageOther.setText(msg.getMessage());
			}
			
			// Media area: type 105 shows a sticker and type 103 a video thumbnail with a play
			// icon. Other types with an empty media path, except type 2, hide the area. Everything
			// else shows an image that opens in a zoom dialog.
			if(msg.getType() == 105) {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.GONE);
				holder.imgPlayIconOther.setVisibility(View.GONE);
				holder.imgStickerOther.setVisibility(View.VISIBLE);
				
				if(imageLoader != null) {
					try {
                        String img = "";
                        // Absolute http or https paths are used as they are; relative paths get
                        // the chat host prefix and the sticker width suffix. A null media path
                        // throws here, is caught and logged, and the view keeps its default
                        // sticker image.
                        if(msg.getMediaPath().contains("http://") || msg.getMediaPath().contains("https://")) {
                            img = msg.getMediaPath();
                        } else {
                            img = "http://chat.example/" + msg.getMediaPath() + reSizeSticker;
                        }
						holder.imgStickerOther.setImageUrl(img, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				
				// A sticker tap shows the message text in an OK dialog, and does nothing when the
				// text is empty.
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Util.isEmptyString(msg.getMessage())) {
							Util.showOkDialog(context, msg.getMessage(), "");
						}
					}
				});
			} else if(msg.getType() == 103) {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.VISIBLE);
				holder.imgPlayIconOther.setVisibility(View.VISIBLE);
				holder.imgStickerOther.setVisibility(View.GONE);
				
				// A missing media path or thumbnail leaves the default image; the rest of the row
				// is still bound.
				final String videoUrl = msg.getMediaPath() == null ? "" : msg.getMediaPath().trim();
				String imgPath = "";
				if (!Util.isEmptyString(videoUrl)) {
					// Tokens are checked in order, so a path containing "cnwk=" or "u=" always
					// uses the thumbnail even if it also contains "y=". For "y=", everything after
					// the first "y=" becomes the video id; for example, "...y=abc123" gives a
					// thumbnail path ending in "vi/abc123/0.jpg". A path with none of these tokens
					// leaves imgPath empty.
					if (videoUrl.contains("cnwk=") || videoUrl.contains("u=")) {
						// An empty thumbnail is passed through unchanged instead of being prefixed
						// with the host.
						if(Util.isEmptyString(msg.getThumbnail()) || msg.getThumbnail().contains("http://") || msg.getThumbnail().contains("https://")) {
							imgPath = msg.getThumbnail();
						} else {
							imgPath = "http://chat.example/" + msg.getThumbnail() + reSize;
						}
					} else if (videoUrl.contains("y=")) {
						String videoId = videoUrl.substring(
								videoUrl.indexOf("y=") + "y=".length());
						imgPath = "http://img.youtube.com/vi/" + videoId
								+ "/0.jpg";
					}
				}
				
				if(imageLoader != null) {
					try {
						holder.imgImageOther.setImageUrl(imgPath, imageLoader);
						
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Works only when online. It first reports the view for this message, then
						// chooses the player using the same token order as the thumbnail. The text
						// after the token is passed as videoPath, with a different videoType for
						// each kind. Offline shows a toast. Both Exception and Error are caught so
						// a failed launch does not end the app.
						try {
							if(InternetConnectivity.isInternetConnected(context)) {
								if (!Util.isEmptyString(videoUrl)) {
									// A new task is created on each click because an AsyncTask
									// instance can only be executed once.
									UserActionAsync userActionAsync = new UserActionAsync();
									userActionAsync.execute(msg.getId());
									if (videoUrl.contains("cnwk=")) { // adtech
										FlurryAgent.logEvent("ChatRoom Client Video Click");
										String videoId = videoUrl.substring(videoUrl.indexOf("cnwk=") + "cnwk=".length());
										Intent intent = new Intent(context, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra("videoType", 4);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									} else if (videoUrl.contains("u=")) { // url
										FlurryAgent.logEvent("ChatRoom Url Video Click");
										String videoId = videoUrl.substring(videoUrl.indexOf("u=") + "u=".length());
										Intent intent = new Intent(context, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra("videoType", 1);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									} else if (videoUrl.contains("y=")) { // youtube
										FlurryAgent.logEvent("ChatRoom Youtube Video Click");
										String videoId = videoUrl.substring(videoUrl.indexOf("y=") + "y=".length());
										Intent intent = new Intent(context, AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra("videoType", 2);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									}
								}
								
								// The keyboard is hidden even when videoUrl is empty and no
								// activity was started.
								context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							} else {
								Util.showToastNoInternet(context);
							}
						} catch(Exception e){
							Log.e(TAG, e);
						} catch(Error error) {
							Log.e(TAG, error);
						}
					}
				});	
				
			} else if(msg.getType() != 2 && Util.isEmptyString(msg.getMediaPath())) {
				holder.rlImageOther.setVisibility(View.GONE);
			} else {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.VISIBLE);
				holder.imgPlayIconOther.setVisibility(View.GONE);
				holder.imgStickerOther.setVisibility(View.GONE);

				if(imageLoader != null) {
					try {
                        String img = "";
                        // Same absolute-or-relative rule as stickers, but relative paths get the
                        // image width suffix.
                        if(msg.getMediaPath().contains("http://") || msg.getMediaPath().contains("https://")) {
                            img = msg.getMediaPath();
                        } else {
                            img = "http://chat.example/" + msg.getMediaPath() + reSize;
                        }

						holder.imgImageOther.setImageUrl(img, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("ChatRoom Image Click");
						chatActivities.zoomImageInDialog(msg);
					}
				});
			}
			
			// The checked state comes from the message on each bind, so a recycled toggle never
			// shows the previous message's like.
			holder.tbLikeOther.setChecked(msg.isLike());
			// By the time this runs the toggle has already flipped itself. Offline, it is set back
			// to the message's stored state.
			holder.tbLikeOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(InternetConnectivity.isInternetConnected(context)) {
						chatActivities.setLike(v);
					} else {
						holder.tbLikeOther.setChecked(msg.isLike());
						Util.showToastNoInternet(context);
					}
				}
			});
			holder.flLikeOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(InternetConnectivity.isInternetConnected(context)) {
						// The surrounding frame flips the toggle by hand, then passes the toggle
						// rather than the frame to setLike, so the callback gets the same view as
						// on a direct tap.
						holder.tbLikeOther.setChecked(!holder.tbLikeOther.isChecked());
						chatActivities.setLike(holder.tbLikeOther);
					} else {
						holder.tbLikeOther.setChecked(msg.isLike());
						Util.showToastNoInternet(context);
					}
				}
			});
			
			// A count below one hides the like badge and moves the reply badge to zero margin.
			// Otherwise the label is pluralised ("1 like", "3 likes") and the reply badge is
			// pushed 10dp to the right.
			if(msg.getLikeCount() < 1) {
				holder.flLikeCountOther.setVisibility(View.GONE);
				holder.txtLikeCountOther.setText("");
				Util.setViewMarginsRL(holder.flReplyCountOther, 0, 0, 0, 0);
			} else {
				holder.flLikeCountOther.setVisibility(View.VISIBLE);
				if(msg.getLikeCount() == 1) {
					holder.txtLikeCountOther.setText("1 like");
				} else {
					holder.txtLikeCountOther.setText(msg.getLikeCount() + " likes");
				}
				holder.flLikeCountOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Likes Click");
						Intent intent = new Intent(context, LikesPage.class);
						// The callback is handed over through a static setter before the activity
						// starts, because an interface object is not passed as an intent extra
						// here.
						LikesPage.setChatActivities(chatActivities);
						intent.putExtra("listType", LikesPage.LIST_TYPE_CHAT);
						intent.putExtra("ProgId", progId);
						intent.putExtra("ScheduleId", msg.getScheduleId());
						intent.putExtra("FeedId", msg.getId());
						context.startActivity(intent);
						context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
				// Converts 10dp to pixels for the current screen; at a density of 2.0 this gives
				// 20 pixels.
				int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
				Util.setViewMarginsRL(holder.flReplyCountOther, dp, 0, 0, 0);
				
			}
			
			// Reply controls are shown for every adapterType except 2, which hides the reply text
			// and button.
			if(adapterType != 2) {
				holder.flReplyOther.setVisibility(View.VISIBLE);
				if(msg.getReplyCount() < 1) {
					holder.flReplyCountOther.setVisibility(View.GONE);
					holder.txtReplyCountOther.setText("");
				} else {
					holder.flReplyCountOther.setVisibility(View.VISIBLE);
					if(msg.getReplyCount() == 1) {
						holder.txtReplyCountOther.setText("1 reply");
					} else {
						holder.txtReplyCountOther.setText(msg.getReplyCount() + " replies");
					}
					holder.flReplyCountOther.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startChatPageActivity(msg, true);
							FlurryAgent.logEvent("Reply Click");
						}
					});
				}
				holder.flReplyOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startChatPageActivity(msg, true);
						FlurryAgent.logEvent("Reply Click");
					}
				});
			} else {
				holder.txtReplyCountOther.setVisibility(View.GONE);
				holder.flReplyOther.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rowView;
	}

	/**
	 * Opens the chat page for msg with the schedule, program and message as extras, and showReply
	 * as isChatReply. Putting Message into an intent requires it to be Parcelable or Serializable.
	 * Failures are logged only.
	 */
	private void startChatPageActivity(Message msg, boolean showReply) {
		try {
			Intent intent = new Intent(context, ChatPage.class);
			intent.putExtra("ScheduleId", msg.getScheduleId());
			intent.putExtra("ProgName", progName);
			intent.putExtra("ProgId", progId);
			intent.putExtra("com.quadator.app.Message", msg);
			intent.putExtra("isChatReply", showReply);
			context.startActivity(intent);
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Reports a user action with code 33 for the message id in args[0], off the UI thread. The
	 * token falls back from the user token to the dummy token, then to "-1". The result is always
	 * null, and API errors are only logged.
	 */
	private class UserActionAsync extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			String token = Util.getUserTokenOld(context);
			if(Util.isEmptyString(token)) {
				token = Util.getUserDummyTokenOld(context);
				if(Util.isEmptyString(token)) {
					token = "-1";
				}
			}
			
			try {
				ChatRoomApi.submitUserAction(token, "", args[0], 33);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}
	}
}
