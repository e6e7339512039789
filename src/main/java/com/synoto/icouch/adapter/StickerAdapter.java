/*
 * Fills a grid with sticker images. The constructor builds one size query string from the screen
 * dimensions. Each getView call reuses or inflates a single-image cell. It then loads the
 * sticker's remote image with that query appended, and falls back to a default drawable when the
 * image name is empty or loading throws.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.List;

/**
 * Adapter class for strickers
 * 
 */
public class StickerAdapter extends ArrayAdapter<Sticker> {

	private Activity activity;
	private List<Sticker> arrStickers;
	/**
	 * Query suffix appended to every sticker image request. It is built once in the constructor as
	 * "?width=W&height=H", where Util derives W from the screen width and 120, and H from the
	 * screen height and 90.
	 */
	private String reSize = "";
	private int screenWidth;
	private int screenHeight;
	private static final String TAG = "StickerAdapter::";

	/**
	 * Constructor to initialize variables
	 * 
	 * @param @activity
	 *            Activity instance
	 * @param @arrStickers
	 *            List of sticker to display in grid
	 */
	public StickerAdapter(Activity activity, List<Sticker> arrStickers) {
		super(activity, R.layout.sticker_grid_item, arrStickers);

		this.activity = activity;
		this.arrStickers = arrStickers;
		this.screenWidth = Util.getScreenWidth(activity);
		this.screenHeight = Util.getScreenHeight(activity);
		this.reSize = "?width=" + Util.getElementWidth(screenWidth, 120) + "&height=" + Util.getElementHeight(screenHeight, 90);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewItem = convertView;
		try {
			// Only a freshly inflated cell gets a new holder; a recycled convertView already
			// carries one in its tag, so the getTag lookup below works on both paths.
			if (viewItem == null) {
				viewItem = activity.getLayoutInflater().inflate(R.layout.sticker_grid_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgSticker = (ImageView) viewItem.findViewById(R.id.img_sticker);

				viewItem.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) viewItem.getTag();
			//show sticker image
			if (!Util.isEmptyString(arrStickers.get(position).getImage())) {
				Log.i(TAG, "Program Image url: http://media.example/" + arrStickers.get(position).getImage());
				try {
					UrlImageViewHelper.setUrlDrawable(holder.imgSticker, "http://media.example/" + arrStickers.get(position).getImage() + reSize, R.drawable.default_img_back);

				} catch (Exception e) {
					// Resetting to the placeholder here means a recycled cell does not keep the
					// previous sticker's image after a failed load.
					holder.imgSticker.setImageResource(R.drawable.default_img_back);
					Log.e(TAG, e);
				}
			} else {
				holder.imgSticker.setImageResource(R.drawable.default_img_back);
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
		protected ImageView imgSticker;
	}
}
