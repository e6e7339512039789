/*
 * Renders a list of timeline replies, each row showing the replier's round avatar, name, message
 * and time. The constructor caches fonts, a width-only image query and the alternate row color
 * once. getView then binds each reply to a recycled or newly inflated row through its ViewHolder,
 * and wires the avatar and the name to open the profile screen. The constructor and getView each
 * catch and only log exceptions, so a failure leaves fields unset or a row partly bound instead of
 * throwing.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.ProfilePage;
import com.quadator.app.R;

import java.util.List;

/**
 * This class handle Reply for timeline
 * 
 */
public class TimelineReplyAdapter extends ArrayAdapter<TimelineReply> {

	private final String TAG = "TimelineReplyAdapter::";
	private Activity context;
	private List<TimelineReply> arrReplies;
	private Typeface typeface;
	private Typeface typefaceBold;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Built as "?width=" plus imageWidth, which Util derives from the screen width and
	 * Constants.IMAGE_WIDTH_CHAT_USER; no height is sent with avatar requests.
	 */
	private String reSize;
	private int imageWidth;
	/**
	 * Background for odd-numbered rows, read once here from resources.
	 */
	private int colorBack;

	/**
	 * Constructor for Initialize variables
	 * 
	 * @param @context
	 *            Activity instance
	 * @param @arrReplies
	 *            List of TimelineReply
	 */
	public TimelineReplyAdapter(Activity context, List<TimelineReply> arrReplies) {
		super(context, R.layout.timeline_feed_reply_item, arrReplies);
		try {
			this.arrReplies = arrReplies;
			this.context = context;
			typeface = CustomFont.get(context);
			typefaceBold = CustomFont.getBold(context);
			screenWidth = Util.getScreenWidth(context);
			screenHeight = Util.getScreenHeight(context);
			imageWidth = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
			reSize = "?width=" + imageWidth;
			colorBack = context.getResources().getColor(R.color.chat_box_other);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View viewItem = null;
		try {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating against parent with attachToRoot false applies layout parameters from
				// the parent without adding the row to it; the list attaches the row itself.
				viewItem = inflater.inflate(R.layout.timeline_feed_reply_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.imgUser = (RoundedImageView) viewItem.findViewById(R.id.img_user);
				viewHolder.txtName = (TextView) viewItem.findViewById(R.id.txt_name);
				viewHolder.txtName.setTypeface(typefaceBold);
				viewHolder.txtName.setTypeface(typefaceBold);
				viewHolder.txtMessage = (TextView) viewItem.findViewById(R.id.txt_message);
				viewHolder.txtMessage.setTypeface(typeface);
				viewHolder.txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
				viewHolder.txtTime.setTypeface(typeface);
				viewHolder.rlParent = (RelativeLayout) viewItem.findViewById(R.id.rl_timeline_feed_reply);
				viewItem.setTag(viewHolder);
			} else {
				viewItem = convertView;
			}

			viewHolder = (ViewHolder) viewItem.getTag();
			final TimelineReply reply = arrReplies.get(position);

			// Both branches are needed because rows are recycled: a row must clear any stripe it
			// already carries. For example, position 4 clears the background, while position 3
			// gets colorBack.
			if (position % 2 == 0) {
				viewHolder.rlParent.setBackgroundDrawable(null);
			} else {
				viewHolder.rlParent.setBackgroundColor(colorBack);
			}
			if (!Util.isEmptyString(reply.getUserImage())) {
				//view user image
				try {
					UrlImageViewHelper.setUrlDrawable(viewHolder.imgUser, "http://media.example/img/profile/" + reply.getUserImage() + reSize, R.drawable.default_user);
				} catch (Exception e) {
					viewHolder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				viewHolder.imgUser.setImageResource(R.drawable.default_user);
			}
			
			// Listeners are replaced on every bind, so a recycled row opens the profile for the
			// reply it now shows, captured through the final local reply.
			viewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The token passed to the profile screen comes from Util applied to the
					// reply's image name, not from a separate user id.
					showProfilePage(Util.getUserTokenAsImage(reply.getUserImage()));
				}
			});
			
			//view user name
			viewHolder.txtName.setText(reply.getUserName());
			viewHolder.txtName.setTypeface(typefaceBold);
			viewHolder.txtName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProfilePage(Util.getUserTokenAsImage(reply.getUserImage()));
				}
			});
			
			//view reply nessge
			viewHolder.txtMessage.setText(reply.getMessage());
			viewHolder.txtMessage.setTypeface(typeface);
			//view time
			viewHolder.txtTime.setText(reply.getTime());
			viewHolder.txtTime.setTypeface(typeface);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return viewItem;
	}

	/**
	 * Function to view user profile
	 * 
	 * @param useToken
	 *            User token to fetch his details
	 */
	private void showProfilePage(String useToken) {
		try {
			Intent profile = new Intent(context, ProfilePage.class);
			// The token travels as the extra "userToken"; the receiving screen must read the same
			// key.
			profile.putExtra("userToken", useToken);
			context.startActivity(profile);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * View holder class views in grid item to handle fast scrolling
	 * 
	 */
	static class ViewHolder {
		protected RoundedImageView imgUser;
		protected TextView txtName;
		protected TextView txtMessage;
		protected TextView txtTime;
		protected RelativeLayout rlParent;
	}
}
