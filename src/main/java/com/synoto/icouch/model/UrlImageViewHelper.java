/*
 * Sets the default image first, then asks the shared Volley loader for the URL. The listener
 * checks the tag before applying a bitmap, and a failure only logs, so the default stays.
 */
package com.synoto.icouch.model;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.Log;

/**
 * Loads an image URL into an ImageView through the app's Volley ImageLoader, showing the default
 * resource until it arrives or when it fails. The URL is kept as the view's tag, so a recycled
 * list row only takes the image it asked for last.
 */
public class UrlImageViewHelper {

	private static final String TAG = "UrlImageViewHelper::";

	public static void setUrlDrawable(final ImageView imageView, final String url, final int defaultResId) {
		// The tag is set before the empty check, so a recycled row given no URL also ignores any
		// older request still pending.
		imageView.setTag(url);
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
		imageLoader.get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley may answer at once with a null bitmap when the image is not cached; that
				// call is skipped.
				if (response.getBitmap() != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Image load failed: " + url);
			}
		});
	}
}
