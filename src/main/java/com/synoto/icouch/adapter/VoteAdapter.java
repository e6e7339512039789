/*
 * Lists contestants for a poll in one of two modes chosen at construction. In multi-vote mode each
 * row shows its own button, which reports that contestant through the VoteActivities callback. In
 * single-vote mode each row shows a radio button; tapping the radio or the row marks that
 * contestant voted, clears the others in the shared list and redraws. The isVoted flag, which
 * setVoted can change later, disables the single-vote controls once the user has voted. Each
 * contestant's own voted flag drives the checked state, the name highlight and the button text.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Contestant;
import com.synoto.icouch.interfaces.VoteActivities;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.List;

/**
 * Adapter class for initializing and looping through array list of contestants
 * 
 */
public class VoteAdapter extends ArrayAdapter<Contestant> {
	private Activity activity;
	private List<Contestant> arrContestants;
	/**
	 * Receives the chosen contestant from a multi-vote button; single-vote selection only changes
	 * the list and does not call it.
	 */
	private VoteActivities voteActivities;
	private boolean isMultiVote;
	private boolean isVoted;
	private int enableColor;
	private int disableColor;
	private static final String TAG = "VoteAdapter::";
	private Typeface typeface = null;
	/**
	 * Width-only query appended to contestant image requests; for example, imgWidthUser 150 gives
	 * "?width=150".
	 */
	private String reSizeUser;

	/**
	 * Constructor to initialize all variables
	 * 
	 * @param activity
	 *            Activity
	 * @param arrContestants
	 *            List of contestants
	 * @param voteActivities
	 *            Callback interface
	 * @param isMultiVote
	 *            Flag to show vote type for multi vote = true
	 * @param isVoted
	 *            Flag to show if user has voted
	 * @param imgWidthUser
	 *            Width of user image
	 */
	public VoteAdapter(Activity activity, List<Contestant> arrContestants, VoteActivities voteActivities, boolean isMultiVote, boolean isVoted, int imgWidthUser) {
		super(activity, R.layout.vote_item, arrContestants);
		this.activity = activity;
		this.arrContestants = arrContestants;
		this.voteActivities = voteActivities;
		this.isMultiVote = isMultiVote;
		this.isVoted = isVoted;
		typeface = CustomFont.get(activity);
		this.enableColor = activity.getResources().getColor(R.color.txt_btn_select);
		this.disableColor = activity.getResources().getColor(R.color.text_disable_color);
		this.reSizeUser = "?width=" + imgWidthUser;
	}

	/**
	 * Takes effect on later getView calls only; rows already on screen show the new state after
	 * the caller triggers notifyDataSetChanged.
	 */
	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View viewItem = null;
		try {
			if (convertView == null) {
				viewItem = activity.getLayoutInflater().inflate(R.layout.vote_item, null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgUser = (RoundedImageView) viewItem.findViewById(R.id.img_user);
				viewHolder.rlParent = (RelativeLayout) viewItem.findViewById(R.id.rl_vote_item);
				viewHolder.rbVote = (RadioButton) viewItem.findViewById(R.id.rb_vote);
				viewHolder.txtName = (TextView) viewItem.findViewById(R.id.txt_contestant_name);
				viewHolder.txtName.setTypeface(typeface);
				viewHolder.btnVote = (Button) viewItem.findViewById(R.id.btn_vote);
				viewHolder.btnVote.setTypeface(typeface);

				viewItem.setTag(viewHolder);
			} else {
				viewItem = convertView;
			}
			// Each row is fully rebound from the contestant at this position, because a recycled
			// row still holds the previous contestant's visibility, enabled state and text.
			final Contestant contestant = arrContestants.get(position);

			ViewHolder holder = (ViewHolder) viewItem.getTag();
			//show user name
			holder.txtName.setText(contestant.getName());
			
			
			//view use image
			if (!Util.isEmptyString(contestant.getImage())) {
				try {
					Log.e(TAG, "Contestant img path: http://media.example/" + contestant.getImage() + reSizeUser);
					UrlImageViewHelper.setUrlDrawable(holder.imgUser, "http://media.example/" + contestant.getImage() + reSizeUser, R.drawable.default_user);
				} catch (Exception e) {
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				holder.imgUser.setImageResource(R.drawable.default_user);
			}

			//multi vote: each contestant gets its own vote button
			if (isMultiVote) {
				holder.btnVote.setVisibility(View.VISIBLE);
				holder.rbVote.setVisibility(View.GONE);

				// Both branches set enabled state, color and text, so a recycled row matches the
				// current contestant's flag instead of the old one.
				if (contestant.isVoted()) {
					holder.btnVote.setEnabled(false);
					holder.btnVote.setTextColor(disableColor);
					holder.btnVote.setText("Voted");
				} else {
					holder.btnVote.setEnabled(true);
					holder.btnVote.setTextColor(enableColor);
					holder.btnVote.setText("Vote");
					holder.btnVote.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							voteActivities.submitVote(contestant);
						}
					});
				}
			} else {
				//single vote at once can cast user can vote null time or only one time
				holder.rbVote.setVisibility(View.VISIBLE);
				holder.btnVote.setVisibility(View.GONE);

				// The checked state comes from each contestant's flag rather than a radio group,
				// so exclusivity across rows rests entirely on the click handlers below.
				holder.rbVote.setChecked(contestant.isVoted());

				// Selected contestants get the highlighted name background; others are reset so a
				// recycled row drops an old highlight.
				if (contestant.isVoted()) {
					holder.txtName.setBackgroundColor(activity.getResources().getColor(R.color.vote_contestant_name_back_selected));
				} else {
					holder.txtName.setBackgroundColor(activity.getResources().getColor(R.color.vote_contestant_name_back));
				}

				// Once the user has voted, both the radio and the row are disabled so the
				// selection cannot change.
				if (isVoted) {
					//if user voted already dissable all views
					holder.rbVote.setEnabled(false);
					holder.rlParent.setEnabled(false);
				} else {
					//if user not voted till then-
					holder.rbVote.setEnabled(true);
					holder.rlParent.setEnabled(true);

					holder.rbVote.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Walks the whole list so only the tapped contestant stays voted. With
							// four contestants and a tap on position 2, entries 0, 1 and 3 are set
							// false and entry 2 true, skipping nulls. notifyDataSetChanged then
							// redraws the visible radios and highlights.
							for (int i = 0; i < arrContestants.size(); i++) {
								Contestant cont = arrContestants.get(i);
								if (cont != null) {
									if (i == position) {
										Log.e(TAG, "Vote for: " + cont.getName() + ", id: " + cont.getId());
										cont.setVoted(true);
									} else {
										cont.setVoted(false);
									}
								}
							}
							//update view
							notifyDataSetChanged();
						}
					});

					//when user click on parent layout Highlights that item
					holder.rlParent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Makes the same selection as the radio handler, so tapping anywhere
							// on the row picks the contestant.
							for (int i = 0; i < arrContestants.size(); i++) {
								Contestant cont = arrContestants.get(i);
								if (cont != null) {
									if (i == position) {
										Log.e(TAG, "Vote for: " + cont.getName() + ", id: " + cont.getId());
										cont.setVoted(true);
									} else {
										cont.setVoted(false);
									}
								}
							}
							//update view
							notifyDataSetChanged();
						}
					});
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return viewItem;
	}

	/**
	 * View holder class views in grid item to handle fast scrolling
	 * 
	 */
	static class ViewHolder {
		protected RoundedImageView imgUser;
		protected TextView txtName;
		protected Button btnVote;
		protected RadioButton rbVote;
		protected RelativeLayout rlParent;
	}
}
