/*
 * Fills list rows for a program button's people from a list of ProgButtonData. getView inflates a
 * row only when no row is recycled, keeps the row's image and name views in a ViewHolder stored in
 * the row's tag, and rebinds the text and picture on every call. Pictures are loaded by URL with a
 * width query built once in the constructor, and a default user picture is used as the placeholder
 * and the fallback.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.List;

/**
 * The people a program button lists (cast, judges): each row shows the image and the name.
 */
public class CastAdapter extends ArrayAdapter<ProgButtonData> {

	private final String TAG = "CastAdapter::";
	private Activity context;
	private List<ProgButtonData> arrProgButtonData;
	private Typeface typeface;
	/**
	 * Query suffix added to every image URL. For example, an imageWidth of 120 gives "?width=120".
	 */
	private String reSize;

	public CastAdapter(Activity context, List<ProgButtonData> arrProgButtonData, int imageWidth) {
		super(context, R.layout.cast_list_item, arrProgButtonData);
		this.context = context;
		this.arrProgButtonData = arrProgButtonData;
		typeface = CustomFont.get(context);
		reSize = "?width=" + imageWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A recycled row keeps its holder and typeface, so the view lookups and font setup
			// happen only on inflation.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cast_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgCast = (RoundedImageView) convertView.findViewById(R.id.img_cast);
				viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_cast_name);
				viewHolder.txtName.setTypeface(typeface);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			ProgButtonData data = arrProgButtonData.get(position);

			viewHolder.txtName.setText(data.getName());
			// A row with no image sets the default picture explicitly, so a recycled row never
			// keeps the previous person's picture.
			if (!Util.isEmptyString(data.getImage()))
				UrlImageViewHelper.setUrlDrawable(viewHolder.imgCast, "http://app.example/" + data.getImage() + reSize,
						R.drawable.default_user);
			else
				viewHolder.imgCast.setImageResource(R.drawable.default_user);
		} catch (Exception e) {
			// A failure is logged, and the row is returned in whatever state it reached.
			Log.e(TAG, e);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		protected RoundedImageView imgCast;
		protected TextView txtName;
	}
}
