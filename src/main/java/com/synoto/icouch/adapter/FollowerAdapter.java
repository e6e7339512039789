/*
 * Builds one list row per follower, showing a profile picture, a name and a mention button.
 * getView inflates a row only when no recycled view is given, and caches its child views in a
 * ViewHolder kept as the row's tag. Every call then rebinds that holder to the follower at the
 * given position. Taps on the picture or the name open the profile screen through showProfilePage.
 * The mention button is hidden on the signed-in user's own row; on other rows it passes an "@name
 * " string to a static mentionUser method, chosen by the type of the context.
 */
package com.synoto.icouch.adapter;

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
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.FollowersPage;
import com.quadator.app.ProfilePage;
import com.quadator.app.R;

import java.util.List;

/**
 * Adapter for a list of followers. Each user's image is loaded asynchronously
 * into the ImageView using the class UrlImageViewHelper.
 */
public class FollowerAdapter extends ArrayAdapter<Follower>
{
	private final String TAG = "FollowerAdapter::";

	private Context context;
	private List<Follower> arrFollowers;
	private int imgWidthUser;

	private String userToken = "";
	private String reSizeUser;
	private Typeface typeface;
	private Typeface typefaceBold;
	private int colorBack;

	public FollowerAdapter(Context context, List<Follower> arrFollowers, int imgWidthUser)
	{
		super(context, R.layout.follower_list_item, arrFollowers);
		this.context = context;
		this.arrFollowers = arrFollowers;
		this.imgWidthUser = imgWidthUser;
		// Query suffix appended to every profile image URL, so the requested width matches the
		// view width set in getView; for example, 120 gives "?width=120".
		this.reSizeUser = "?width=" + imgWidthUser;
		this.typeface = CustomFont.get(context);
		this.typefaceBold = CustomFont.getBold(context);
		this.colorBack = context.getResources().getColor(R.color.chat_box_other);
		// Read once here, so a token change after construction is not seen when rows are bound.
		this.userToken = Util.getUserTokenNew(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		try
		{
			// Child lookups and the fixed typefaces and width happen only for newly inflated rows;
			// recycled rows reuse the holder stored in their tag.
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.follower_list_item, parent, false);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtUser = (TextView) rowView.findViewById(R.id.txt_other_follower_name);
				viewHolder.txtUser.setTypeface(typeface);
				viewHolder.txtUser.setTypeface(typefaceBold);

				viewHolder.imgUser = (RoundedImageView) rowView.findViewById(R.id.img_other_user);
				// Sets the same pixel width that is sent in the image URL's query string.
				viewHolder.imgUser.getLayoutParams().width = imgWidthUser;

				viewHolder.btnMention = (Button) rowView.findViewById(R.id.btn_other_mention);
				viewHolder.btnMention.setTypeface(typeface);

				viewHolder.rlOther = (RelativeLayout) rowView.findViewById(R.id.rl_other);

				rowView.setTag(viewHolder);
			}

			// holder pattern
			ViewHolder holder = (ViewHolder) rowView.getTag();

			// Stripes the rows by position: even rows have no background and odd rows use
			// colorBack. Both branches must set a value because a recycled row keeps the
			// background of the row it last showed.
			if ((position % 2) == 0)
			{
				holder.rlOther.setBackgroundDrawable(null);
			}
			else
			{
				holder.rlOther.setBackgroundColor(colorBack);
			}

			final Follower follower = arrFollowers.get(position);

			String imageUrl = "";
			// A follower with no image name gets the default drawable directly. A failure while
			// building or loading the URL also falls back to the default drawable, and the error
			// is logged.
			if (!Util.isEmptyString(follower.getImage()))
			{
				try
				{
					// The profile URL is a fixed prefix, then the image name, then the width
					// suffix; for image "a.jpg" and width 120 it ends in "a.jpg?width=120".
					imageUrl = "http://app.example/img/profile/" + follower.getImage() + reSizeUser;
					UrlImageViewHelper.setUrlDrawable(holder.imgUser, imageUrl, R.drawable.default_user);
				}
				catch (Exception e)
				{
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			}
			else
			{
				holder.imgUser.setImageResource(R.drawable.default_user);
			}

			// Listeners are set again on every bind so they capture this position's follower
			// rather than the one a recycled row showed before.
			holder.imgUser.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showProfilePage(follower.getUserToken());
				}
			});

			holder.txtUser.setText(follower.getUserName());

			holder.txtUser.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showProfilePage(follower.getUserToken());
				}
			});

			// The button is hidden only when a stored token exists and equals the follower's
			// token, ignoring case; with an empty stored token, every row shows it.
			if (!Util.isEmptyString(userToken) && userToken.equalsIgnoreCase(follower.getUserToken()))
			{
				holder.btnMention.setVisibility(View.GONE);
			}
			else
			{
				holder.btnMention.setVisibility(View.VISIBLE);
				holder.btnMention.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// The list on FollowersPage mentions into the page's own message box.
						if (context instanceof FollowersPage)
						{
							FollowersPage.mentionUser("@" + follower.getUserName() + " ");
							return;
						}
						// Any other host context goes to FragmentFollowers, which also receives a
						// token that Util.getUserTokenAsImage derives from the follower's image
						// name.
						FragmentFollowers.mentionUser("@" + follower.getUserName() + " ",
								Util.getUserTokenAsImage(follower.getImage()));
					}
				});
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the row is returned as far as it was bound.
			Log.e(TAG, e);
		}

		return rowView;
	}

	static class ViewHolder
	{
		protected RoundedImageView imgUser;
		protected TextView txtUser;
		protected Button btnMention;
		protected RelativeLayout rlOther;
	}

	/**
	 * Starts ProfilePage with the token in the "userToken" extra; if the activity cannot be
	 * started, the error is logged and nothing else happens.
	 */
	private void showProfilePage(String useToken)
	{
		try
		{
			Intent intentProfile = new Intent(context, ProfilePage.class);
			intentProfile.putExtra("userToken", useToken);
			context.startActivity(intentProfile);
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}
}
