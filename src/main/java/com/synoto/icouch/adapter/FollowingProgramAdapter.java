/*
 * Shows a list of programs, each row with a name and an image loaded over the network through the
 * Volley ImageLoader shared by AppContext. The image size comes from the screen size, computed
 * once in the constructor. When the adapter shows the user's own profile, each row also offers a
 * follow or unfollow control, chosen by the program's participation flag. Both controls call
 * ProgramActivities.setFollowProgram and log a Flurry event. Unfollow asks for confirmation first.
 * Follow also sends an event through trackFollowEventWIZ when a flag in shared preferences is set.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.interfaces.ProgramActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.quadator.app.R;
import com.norvonia.android.sdk.NorvoNiaAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowingProgramAdapter extends ArrayAdapter<Program>
{
	private String TAG = "FollowingProgramAdapter";

	private Activity context;
	private ArrayList<Program> arrProgData;
	/**
	 * Receives the follow and unfollow requests made from the row controls.
	 */
	private ProgramActivities programActivities;
	/**
	 * When false, every row hides the whole follow and unfollow area.
	 */
	private boolean isMyProfile;
	private String strFollower = "";
	private String strFollowers = "";

	private Typeface typeface;
	private Typeface typefaceBold;
	private String strWarningUnfollow;

	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private int imageWidth;
	private int imageHeight;
	private int screenWidth;
	private int screenHeight;
	private String reSize;

	private SharedPreferences sharedPref;

	public FollowingProgramAdapter(Activity context, ProgramActivities programActivities, ArrayList<Program> arrProgData,
			boolean isMyProfile)
	{
		super(context, R.layout.follow_prog_item, arrProgData);
		// A failure here is only logged, so fields set after the failing step keep their default
		// values.
		try
		{
			this.context = context;
			this.arrProgData = arrProgData;
			this.programActivities = programActivities;
			this.isMyProfile = isMyProfile;
			this.typeface = CustomFont.get(this.context);
			this.typefaceBold = CustomFont.getBold(context);

			screenWidth = Util.getScreenWidth(context);
			screenHeight = Util.getScreenHeight(context);
			// Image width comes from the screen width via Util.getElementWidth with 150, and
			// height from the screen height via Util.getElementHeight with 120. The width goes
			// into the URL query string and the height into the view's layout.
			imageWidth = Util.getElementWidth(screenWidth, 150);
			imageHeight = Util.getElementHeight(screenHeight, 120);
			// For a computed width of 200 this is "?width=200", appended only to relative image
			// paths.
			reSize = "?width=" + imageWidth;
			strWarningUnfollow = context.getResources().getString(R.string.warning_unfollow_prog);
			// Read on each follow tap to decide whether the extra tracking event is sent.
			sharedPref = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);

			strFollower = context.getResources().getString(R.string.txt_follower_header);
			strFollowers = context.getResources().getString(R.string.txt_followers_header);
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		try
		{
			// A new row is inflated and its holder cached in the tag; otherwise the recycled view
			// and its existing holder are reused.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.follow_prog_item, parent, false);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.txtProgName = (TextView) rowView.findViewById(R.id.txt_prog_name);
				viewHolder.txtProgName.setTypeface(typefaceBold);

				viewHolder.imgProg = (NetworkImageViewFadeIn) rowView.findViewById(R.id.img_prog_back);
				viewHolder.imgProg.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgProg.setDefaultImageResId(R.drawable.default_prog_img);
				// Only the height is forced here; the width is left to the layout.
				viewHolder.imgProg.getLayoutParams().height = imageHeight;

				viewHolder.flUnfollow = (FrameLayout) rowView.findViewById(R.id.fl_unfollow_prog);
				viewHolder.flFollow = (FrameLayout) rowView.findViewById(R.id.fl_follow_prog);
				viewHolder.rlProgTopRight = (RelativeLayout) rowView.findViewById(R.id.rl_prog_item_top_right);

				rowView.setTag(viewHolder);
			}
			else
			{
				rowView = convertView;
			}

			// holder pattern
			ViewHolder holder = (ViewHolder) rowView.getTag();

			final Program prog = arrProgData.get(position);

			// An empty name hides the text view instead of showing a blank line.
			if (!Util.isEmptyString(prog.getName()))
			{
				holder.txtProgName.setVisibility(View.VISIBLE);
				holder.txtProgName.setText(prog.getName());
			}
			else
			{
				holder.txtProgName.setVisibility(View.GONE);
			}

			if (isMyProfile)
			{
				holder.rlProgTopRight.setVisibility(View.VISIBLE);

				// Exactly one of the two controls is made visible on each bind, because a recycled
				// row may still show the other state.
				if (prog.isParticipation())
				{
					holder.flUnfollow.setVisibility(View.VISIBLE);
					holder.flFollow.setVisibility(View.GONE);
					holder.flUnfollow.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Unfollow is confirmed with a Yes/No dialog; only Yes dismisses the
							// dialog and sends the request with both flags false, and No just
							// dismisses it.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(strWarningUnfollow).setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									programActivities.setFollowProgram(context, prog.getId(), prog.getScheduleId(), false, false);
									FlurryAgent.logEvent("Program Unfollow");
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							}).show();
						}
					});

				}
				else
				{
					holder.flUnfollow.setVisibility(View.GONE);
					holder.flFollow.setVisibility(View.VISIBLE);
					holder.flFollow.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Follow is sent at once, without confirmation, with both flags true.
							programActivities.setFollowProgram(context, prog.getId(), prog.getScheduleId(), true, true);
							FlurryAgent.logEvent("Program Follow");

							// The NorvoNia event is sent only when this shared preference flag is
							// set, which defaults to false.
							if (sharedPref.getBoolean("isEventTrackingNorvonia", false))
							{
								trackFollowEventWIZ(prog.getName(), prog.getId());
							}
						}
					});
				}

			}
			else
			{
				holder.rlProgTopRight.setVisibility(View.GONE);
			}

			String imageUrl = "";
			if (prog.getImage().contains("http://") || prog.getImage().contains("https://"))
			{
				imageUrl = prog.getImage();
			}
			else
			{
				imageUrl = "http://app.example/" + prog.getImage() + reSize;
			}

			// Without a shared loader no URL is set, and the view keeps whatever drawable it
			// already has.
			if (imageLoader != null)
			{
				try
				{
					holder.imgProg.setImageUrl(imageUrl, imageLoader);
				}
				catch (Exception e)
				{
					Log.e(TAG, e);
				}
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}

		return rowView;
	}

	static class ViewHolder
	{
		protected TextView txtProgName;
		protected FrameLayout flFollow;
		protected FrameLayout flUnfollow;
		protected RelativeLayout rlProgTopRight;

		protected NetworkImageViewFadeIn imgProg;
	}

	/**
	 * Sends a "Followed" event holding the program's name and id through the NorvoNiaAPI instance
	 * for this context; any failure is only logged.
	 */
	private void trackFollowEventWIZ(String progName, String progId)
	{
		try
		{
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			final NorvoNiaAPI wr = NorvoNiaAPI.getInstance(context);
			final HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", progName);
			properties.put("Program Id", progId);
			wr.event.push("Followed", properties);
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}
}
