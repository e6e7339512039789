/*
 * Renders each string of a single-choice list as one text row in the app's custom typeface.
 * getView recycles rows through a ViewHolder stored in the row's tag, so the view lookup and font
 * setup happen only when a row is first inflated. The same list backs both the adapter's count and
 * the text lookup.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

import java.util.List;

/**
 * One text row per choice of a single-choice dialog (ages or genders).
 */
public class CustomSingleSelectAdapter extends ArrayAdapter<String> {
	private static final String TAG = "CustomSingleSelectAdapter::";
	private Context context;
	private List<String> arrItems;
	private Typeface typeface;

	public CustomSingleSelectAdapter(Context context, List<String> arrItems) {
		super(context, R.layout.single_select_search_item, arrItems);
		this.context = context;
		this.arrItems = arrItems;
		typeface = CustomFont.get(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			// Inflates only when the list offers no row to reuse.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.single_select_search_item, parent, false);

				ViewHolder holder = new ViewHolder();
				holder.txtItem = (TextView) rowView.findViewById(R.id.txt_item);
				holder.txtItem.setTypeface(typeface);
				rowView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			// The text is set on every call, because a reused row still shows its old item until
			// it is replaced.
			holder.txtItem.setText(arrItems.get(position));
		} catch (Exception e) {
			// A failure is logged, and the row is returned as it stands.
			Log.e(TAG, e);
		}
		return rowView;
	}

	/**
	 * Keeps the row's text view, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		protected TextView txtItem;
	}
}
