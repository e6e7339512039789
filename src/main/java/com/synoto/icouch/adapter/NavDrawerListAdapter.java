/*
 * Supplies navigation drawer rows from a list of NavDrawerItem, each showing an icon, a title and
 * an optional counter badge. Rows are recycled through a ViewHolder stored as the view's tag, and
 * item ids are simply positions.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.bean.NavDrawerItem;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter{
	
	private final String TAG = "NavDrawerListAdapter::";

	static class ViewHolder {
		protected ImageView imgItem;
		protected TextView txtTitle;
		protected TextView txtCounter;
	}

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private Typeface typeface;
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		typeface = CustomFont.get(context);
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id refers to a different item once the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.drawer_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgItem = (ImageView) convertView.findViewById(R.id.img_drawer);
				viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_drawer);
				viewHolder.txtTitle.setTypeface(typeface);
				viewHolder.txtCounter = (TextView) convertView.findViewById(R.id.txt_counter);
				viewHolder.txtCounter.setTypeface(typeface);
				convertView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			
			holder.imgItem.setImageResource(navDrawerItems.get(position).getIcon());
			holder.txtTitle.setText(navDrawerItems.get(position).getTitle());
			// A count above zero shows the badge, capped so 10 shows "10" and 11 shows "10+". Zero
			// or negative hides it, which also clears a badge left from a recycled row.
			if(navDrawerItems.get(position).getCount() > 0) {
				holder.txtCounter.setVisibility(View.VISIBLE);
				if(navDrawerItems.get(position).getCount() > 10) {
					holder.txtCounter.setText("10+");
				} else {
					holder.txtCounter.setText(String.valueOf(navDrawerItems.get(position).getCount()));
				}
				
			} else {
				holder.txtCounter.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A binding failure is logged and the row is returned as bound so far.
			Log.e(TAG, e);
		}
		return convertView;
	}
	
}
