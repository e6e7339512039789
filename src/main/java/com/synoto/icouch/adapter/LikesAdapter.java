/*
 * Binds a list of Follower entries to list rows that each show a round avatar, a bold name and a
 * mention button. The constructor caches fonts, the avatar width, an alternate background color
 * and the current user's token. getView reuses rows through a ViewHolder kept in the view tag,
 * fills each row for its position and attaches click listeners. Tapping the avatar or the name
 * opens ProfilePage through showProfilePage, and the mention button passes "@name " to
 * LikesPage.mentionUser. Errors are logged rather than thrown.
 */
package com.synoto.icouch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.LikesPage;
import com.quadator.app.ProfilePage;
import com.quadator.app.R;

import java.util.List;

public class LikesAdapter extends ArrayAdapter<Follower> {
	private final String TAG = "FollowerAdapter::";
	private Context context;
	private List<Follower> arrFollowers;
	private Typeface typeface;
	private int imgWidthUser;
	private String reSizeUser;
	private int colorBack;
	private String userToken="";
	private Typeface typefaceBold;

	public LikesAdapter(Context context, List<Follower> arrFollowers,
			int imgWidthUser) {
		super(context, R.layout.likes_list_item, arrFollowers);
		this.context = context;
		this.arrFollowers = arrFollowers;
		this.imgWidthUser = imgWidthUser;
		// Query suffix appended to every avatar URL; for example, a width of 120 gives
		// "?width=120".
		reSizeUser = "?width=" + imgWidthUser;

		typeface = CustomFont.get(context);
		typefaceBold = CustomFont.getBold(context);
		colorBack = context.getResources().getColor(R.color.chat_box_other);

		// Read once here, then compared case-insensitively with each follower's token so that the
		// current user's own row hides the mention button.
		userToken = Util.getUserTokenNew(context);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		try {
			
			// Only new rows are inflated and set up with fonts, avatar width and a holder.
			// Recycled rows reuse the holder from their tag, so everything tied to a position
			// below must be set again on every call.
			if (convertView == null) {
				
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.follower_list_item, parent,
						false);

				holder = new ViewHolder();
				holder.txtUser = (TextView) rowView
						.findViewById(R.id.txt_other_follower_name);
				holder.txtUser.setTypeface(typeface);
				holder.txtUser.setTypeface(typefaceBold);

				holder.imgUser = (RoundedImageView) rowView
						.findViewById(R.id.img_other_user);
				holder.imgUser.getLayoutParams().width = imgWidthUser;
				holder.btnMention = (Button) rowView
						.findViewById(R.id.btn_other_mention);
				holder.btnMention.setTypeface(typeface);
				holder.rlOther=(RelativeLayout)rowView.findViewById(R.id.rl_other);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			// alternate row backgrounds
			if ((position % 2) == 0) {
				
				// Even positions (0, 2, 4…) clear the background and odd ones get the cached
				// color. Both branches are needed because a recycled view keeps its previous
				// background.
				holder.rlOther.setBackgroundDrawable(null);
			}
			else{
				holder.rlOther.setBackgroundColor(colorBack);
						
			}

			// Declared final so the click listeners below capture this row's follower, not
			// whichever follower the view shows later.
			final Follower follower = arrFollowers.get(position);

			// When there is no image name, the default avatar is set explicitly, which also
			// replaces a picture left over from a recycled row.
			if (!Util.isEmptyString(follower.getImage())) {
				try {
					// The default drawable is passed as the fallback image, and it is also set
					// directly if this call throws.
					UrlImageViewHelper.setUrlDrawable(holder.imgUser,
									"http://app.example/img/profile/"
											+ follower.getImage()
											+ reSizeUser,
									R.drawable.default_user);
				} catch (Exception e) {
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				holder.imgUser.setImageResource(R.drawable.default_user);
			}
			holder.imgUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProfilePage(follower.getUserToken());
					
				}
			});
			holder.txtUser.setText(follower.getUserName());
			holder.txtUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProfilePage(follower.getUserToken());
				}
			});
			// no mention button for the current user
			if (!Util.isEmptyString(userToken)
					&& userToken.equalsIgnoreCase(follower
							.getUserToken())) {
				// Visibility is set in both branches because a recycled row may still carry the
				// other state. An empty stored token never hides the button.
				holder.btnMention.setVisibility(View.GONE);
			} else {
				holder.btnMention.setVisibility(View.VISIBLE);
				holder.btnMention.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Adds a trailing space after the name; for example, user "ann"
								// gives "@ann ".
								LikesPage.mentionUser("@"+follower.getUserName()+" ",
												Util.getUserTokenAsImage(follower.getImage()));
							}

						});

			}
		} catch (Exception e) {
			// The failure is only logged, so the row may come back half-filled, or null if
			// inflating a new row failed.
			Log.e(TAG, e);
		}

		return rowView;
	}

	static class ViewHolder {
		protected RoundedImageView imgUser;
		protected TextView txtUser;
		protected Button btnMention;
		protected RelativeLayout rlOther;
	}
	
	/**
	 * Passes the token under the "userToken" extra, and a failure to start the activity is only
	 * logged.
	 */
	private void showProfilePage(String useToken){

		try {
			Intent intent = new Intent(context, ProfilePage.class);
			intent.putExtra("userToken", useToken);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
