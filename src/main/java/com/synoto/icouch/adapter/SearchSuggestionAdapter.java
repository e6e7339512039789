package com.synoto.icouch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

/**
 * Shows the suggestion text column of each cursor row as a single text line in the search suggestion list.
 */
public class SearchSuggestionAdapter extends CursorAdapter
{

	private static final String TAG = "SearchSuggestionAdapter";
	private TextView titleTextView;
	private Typeface typeface;

	public SearchSuggestionAdapter(Context context, Cursor cursor)
	{
		// Flags of 0 mean no auto-requery and no content observer, so new data only appears
		// through refill.
		super(context, cursor, 0);
		typeface = CustomFont.get(context);
	}

	// The newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = null;
		try
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// If inflation throws, the error is logged and null is returned.
			view = mInflater.inflate(R.layout.single_select_search_item, parent, false);

		}
		catch (Exception e)
		{
			Log.e(TAG, e);

		}
		return view;
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		try
		{
			// Find fields to populate in inflated template
			titleTextView = (TextView) view.findViewById(R.id.txt_item);
			titleTextView.setTypeface(typeface);

			// Extract properties from cursor
			int title = cursor.getColumnIndex(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1);

			// Populate fields with extracted properties
			String temp = cursor.getString(title);
			titleTextView.setText(temp);

		}
		catch (Exception e)
		{
			Log.e(TAG, e);

		}
	}

	
	/**
	 * changeCursor swaps in the new cursor and closes the old one. The context argument is not
	 * used.
	 */
	public void refill(final Context context, final Cursor c){
		changeCursor(c);
	}

	
}
