/*
 * Shows each string of an emoji array as the text of one grid cell. getView inflates a cell only
 * when none is recycled, stores its text view in a ViewHolder in the cell's tag, and sets the text
 * for the current position on every call. The emojiSet argument is not stored or used.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.util.Log;
import com.quadator.app.R;

/**
 * Adapter for the smiley grid. Each cell shows one emoji of the set it is given, as text.
 */
public class EmojisAdapter extends ArrayAdapter<String> {

	private static final String TAG = "EmojisAdapter::";

	private Context context;
	private String[] arrEmojis;

	/**
	 * @param emojiSet
	 *            the set's tag ("s": the smiley faces); FACES is the only set, so it picks nothing
	 */
	public EmojisAdapter(Context context, String[] arrEmojis, String emojiSet) {
		// The same array backs the adapter's count and the lookup in getView, so every position
		// the grid asks for exists in the array.
		super(context, R.layout.emoji_grid_item, arrEmojis);

		this.context = context;
		this.arrEmojis = arrEmojis;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewItem = convertView;
		try {
			if (viewItem == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewItem = inflater.inflate(R.layout.emoji_grid_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtEmoji = (TextView) viewItem.findViewById(R.id.txt_emoji);

				viewItem.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) viewItem.getTag();
			// Setting the text on every call makes a recycled cell show its new emoji instead of
			// the old one.
			holder.txtEmoji.setText(arrEmojis[position]);
		} catch (Exception e) {
			// A failure is logged, and the cell is returned as it stands.
			Log.e(TAG, e);
		}
		return viewItem;
	}

	/**
	 * View holder class for the grid cell
	 */
	static class ViewHolder {
		protected TextView txtEmoji;
	}
}
