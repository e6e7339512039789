/*
 * Shows leaderboard rows with one to four text columns, where the column count is fixed per
 * adapter by numCols. The column weights and the total weight for each column count are integer
 * resources, read once in the constructor and applied to each bound row. Rows flagged as the
 * user's own get a highlight drawable, and all others a transparent background. Views are recycled
 * through a ViewHolder stored in each row's tag.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.LeaderboardRow;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardRow>
{

	private final String TAG = "LeaderboardAdapter::";

	private Activity context;
	private List<LeaderboardRow> arrLeaderboard;
	/**
	 * Chooses which branch of getView lays out the columns: 1, 2 and 3 map to their own branch,
	 * and anything from 4 up shows four columns.
	 */
	private int numCols;
	private Typeface typeface;
	/**
	 * One Drawable instance, reused as the background of every highlighted row.
	 */
	private Drawable meDrawable;

	/**
	 * Total weight for the row layout, one value per column count from one to four.
	 */
	private int weightSum1;
	private int weightSum2;
	private int weightSum3;
	private int weightSum4;

	/**
	 * Weight of each column; column N uses weightColN whatever the column count.
	 */
	private int weightCol1;
	private int weightCol2;
	private int weightCol3;
	private int weightCol4;

	public LeaderboardAdapter(Activity context, List<LeaderboardRow> arrLeaderboard, int numCols)
	{
		super(context, R.layout.leaderboard_item, arrLeaderboard);
		// A failure here is only logged, so later fields keep their defaults, such as zero weights
		// or a null drawable.
		try
		{
			this.context = context;
			this.arrLeaderboard = arrLeaderboard;
			this.numCols = numCols;
			this.typeface = CustomFont.get(context);
			this.meDrawable = context.getResources().getDrawable((R.drawable.leaderboard_row_me));

			weightSum1 = context.getResources().getInteger(R.integer.weight_sum_cols_1);
			weightSum2 = context.getResources().getInteger(R.integer.weight_sum_cols_2);
			weightSum3 = context.getResources().getInteger(R.integer.weight_sum_cols_3);
			weightSum4 = context.getResources().getInteger(R.integer.weight_sum_cols_4);

			weightCol1 = context.getResources().getInteger(R.integer.weight_col_1);
			weightCol2 = context.getResources().getInteger(R.integer.weight_col_2);
			weightCol3 = context.getResources().getInteger(R.integer.weight_col_3);
			weightCol4 = context.getResources().getInteger(R.integer.weight_col_4);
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
			// Text views get the typeface only once, at inflation; recycled rows already carry it.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.leaderboard_item, parent, false);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.txtCol1 = (TextView) rowView.findViewById(R.id.txt_leaderboard_col1);
				viewHolder.txtCol1.setTypeface(typeface);

				viewHolder.txtCol2 = (TextView) rowView.findViewById(R.id.txt_leaderboard_col2);
				viewHolder.txtCol2.setTypeface(typeface);

				viewHolder.txtCol3 = (TextView) rowView.findViewById(R.id.txt_leaderboard_col3);
				viewHolder.txtCol3.setTypeface(typeface);

				viewHolder.txtCol4 = (TextView) rowView.findViewById(R.id.txt_leaderboard_col4);
				viewHolder.txtCol4.setTypeface(typeface);

				viewHolder.llParent = (LinearLayout) rowView.findViewById(R.id.ll_parent);
				viewHolder.llLeaderboardRow = (LinearLayout) rowView.findViewById(R.id.ll_leaderboard_row);

				rowView.setTag(viewHolder);
			}
			else
			{
				rowView = convertView;
			}

			// holder pattern
			ViewHolder holder = (ViewHolder) rowView.getTag();

			LeaderboardRow leaderboardRow = arrLeaderboard.get(position);

			// Both branches set a background because a recycled view may still show the highlight
			// of a previous row.
			if (leaderboardRow.isMine())
			{
				holder.llParent.setBackgroundDrawable(meDrawable);
			}
			else
			{
				holder.llParent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}

			// Each branch sets the weight sum, shows and fills the first numCols columns, and
			// hides the rest. A numCols below 1 matches no branch, so the row keeps the columns
			// and text from its layout or from the row it last showed.
			if (numCols == 1)
			{
				// The weight sum is the total that column weights are measured against; for
				// example, with a sum of 10 and a column weight of 4, that column takes 40% of the
				// width.
				holder.llLeaderboardRow.setWeightSum(weightSum1);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				// Changes the weight on the view's own LayoutParams object in place; the new value
				// applies when the row is next laid out.
				LinearLayout.LayoutParams llPrarams = (LinearLayout.LayoutParams) holder.txtCol1.getLayoutParams();
				llPrarams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.GONE);
				holder.txtCol3.setVisibility(View.GONE);
				holder.txtCol4.setVisibility(View.GONE);

			}
			else if (numCols == 2)
			{
				holder.llLeaderboardRow.setWeightSum(weightSum2);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llPrarams = (LinearLayout.LayoutParams) holder.txtCol1.getLayoutParams();
				llPrarams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llPrarams1 = (LinearLayout.LayoutParams) holder.txtCol2.getLayoutParams();
				llPrarams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.GONE);
				holder.txtCol4.setVisibility(View.GONE);
			}
			else if (numCols == 3)
			{
				holder.llLeaderboardRow.setWeightSum(weightSum3);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llPrarams = (LinearLayout.LayoutParams) holder.txtCol1.getLayoutParams();
				llPrarams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llPrarams1 = (LinearLayout.LayoutParams) holder.txtCol2.getLayoutParams();
				llPrarams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.VISIBLE);
				holder.txtCol3.setText(leaderboardRow.getCol3());
				LinearLayout.LayoutParams llPrarams2 = (LinearLayout.LayoutParams) holder.txtCol3.getLayoutParams();
				llPrarams2.weight = weightCol3;

				holder.txtCol4.setVisibility(View.GONE);
			}
			else if (numCols >= 4)
			{
				holder.llLeaderboardRow.setWeightSum(weightSum4);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llPrarams = (LinearLayout.LayoutParams) holder.txtCol1.getLayoutParams();
				llPrarams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llPrarams1 = (LinearLayout.LayoutParams) holder.txtCol2.getLayoutParams();
				llPrarams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.VISIBLE);
				holder.txtCol3.setText(leaderboardRow.getCol3());
				LinearLayout.LayoutParams llPrarams2 = (LinearLayout.LayoutParams) holder.txtCol3.getLayoutParams();
				llPrarams2.weight = weightCol3;

				holder.txtCol4.setVisibility(View.VISIBLE);
				holder.txtCol4.setText(leaderboardRow.getCol4());
				LinearLayout.LayoutParams llPrarams3 = (LinearLayout.LayoutParams) holder.txtCol4.getLayoutParams();
				llPrarams3.weight = weightCol4;
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the row is returned as far as it was bound.
			Log.e(TAG, e);
		}

		return rowView;
	}

	/**
	 * Holds the four column views and both containers, so each bind avoids findViewById lookups.
	 * llParent takes the highlight background, and llLeaderboardRow takes the weight sum.
	 */
	static class ViewHolder
	{
		protected TextView txtCol1;
		protected TextView txtCol2;
		protected TextView txtCol3;
		protected TextView txtCol4;
		protected LinearLayout llLeaderboardRow;
		protected LinearLayout llParent;
	}
}
