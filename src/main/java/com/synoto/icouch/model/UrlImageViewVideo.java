/*
 * Shows an image fetched from a URL, with a centred progress spinner until it arrives and then a
 * play icon over it. Each setImageDrawable call bumps a request counter, hides the image and
 * starts a thread that downloads through getDrawableFromUrl and posts the result to a handler. The
 * handler runs on the thread that built the view. It shows the drawable only when its request
 * number still equals the counter, so an earlier, slower download cannot replace a newer one. The
 * bitmap and resource setters set the inner image directly and leave the counter alone.
 */
package com.synoto.icouch.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.synoto.icouch.util.Log;
import com.quadator.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageViewVideo extends RelativeLayout {

	private Context mContext;
	private ImageView mImage;
	private ImageView mPlayIcon;
	private ProgressBar mSpinner;
	private Drawable mDrawable;
	// Counts setImageDrawable calls; a load shows its drawable only if no later call has come.
	private int mRequest;

	/**
	 * Messages carry the result code in what, the request number in arg1 and the drawable in obj.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Codes sent by the loader threads: -1 means a drawable is ready, 0 means loading
			// failed. A load replaced by a later request is not shown.
			case -1: // loaded
				// For example, with calls numbered 1 and 2, if download 1 finishes last, arg1 is 1
				// while mRequest is 2, so it is dropped.
				if (msg.arg1 != mRequest) {
					break;
				}
				mDrawable = (Drawable) msg.obj;
				mImage.setImageDrawable(mDrawable);
				mImage.setVisibility(View.VISIBLE);
				mPlayIcon.setVisibility(View.VISIBLE);
				mSpinner.setVisibility(View.GONE);
				break;
			case 0: // failed
			default:
				// Do nothing.
			}
			return true;
		}

	});

	public UrlImageViewVideo(Context context) {
		super(context);
		init(context);
	}

	public UrlImageViewVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {

		mContext = c;

		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mImage.setVisibility(GONE);

		// The spinner and play icon share this one params object, so both are centred over the
		// image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(lp);
		mSpinner.setIndeterminate(true);


		mPlayIcon = new ImageView(mContext);
		mPlayIcon.setLayoutParams(lp);
		mPlayIcon.setImageResource(R.drawable.img_play_video);
		mPlayIcon.setVisibility(GONE);


		// Children are added in this order, so the spinner and play icon draw above the image.
		addView(mImage);
		addView(mSpinner);
		addView(mPlayIcon);
	}

	/**
	 * Set the size on the view. Will cause re-layout
	 */
	public void setSize(int w, int h) {
		// Only positive sizes are applied. Zero or a negative value keeps the current width or
		// height, which starts as WRAP_CONTENT.
		if (mImage != null) {
			if (w > 0) {
				mImage.getLayoutParams().width = w;
			}
			if (h > 0) {
				mImage.getLayoutParams().height = h;
			}
		}
		this.setGravity(Gravity.CENTER);
		requestLayout();
		invalidate();
	}

	public void setScaleType(ImageView.ScaleType type) {
		mImage.setScaleType(type);
	}

	public void setImageDrawable(final String imageUrl) {

		// Pre-incrementing makes this call's number equal the new counter value that the handler
		// compares against.
		final int request = ++mRequest;
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mPlayIcon.setVisibility(View.GONE);

		// Loads the image in background.
		new Thread() {
			@Override
			public void run() {

				try {
					Drawable drawable = getDrawableFromUrl(imageUrl);
					// A null drawable is sent as code 0, which the handler ignores, so the spinner
					// stays visible.
					imageLoadedHandler.obtainMessage(drawable == null ? 0 : -1, request, 0, drawable).sendToTarget();
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	public void setImageDrawable(final String imageUrl,
			final int defaultResource) {

		final int request = ++mRequest;
		// A null or empty URL shows the default resource at once, with no thread. The counter was
		// still bumped, so a pending load for an earlier URL is dropped.
		if (imageUrl == null || imageUrl.length() <= 0) {
			mImage.setImageResource(defaultResource);
			mImage.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.GONE);
			return;
		}

		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mPlayIcon.setVisibility(View.GONE);

		// Loads the image in background.
		new Thread() {
			@Override
			public void run() {

				try {
					Drawable drawable = getDrawableFromUrl(imageUrl);
					// Falls back to the default resource when the download produced no drawable,
					// so this path posts code -1 with a drawable.
					if (drawable == null) {
						drawable = getResources().getDrawable(
								defaultResource);
					}
					imageLoadedHandler.obtainMessage(-1, request, 0, drawable).sendToTarget();
				} catch (MalformedURLException e) {
					mImage.setImageResource(defaultResource);
					imageLoadedHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					mImage.setImageResource(defaultResource);
					imageLoadedHandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}
	
	/**
	 * Sets the image using a bitmap or a resource in case we don't have a bitmap
	 */
	public void setImageBitmap(Bitmap bitmap, int defaultResourceId) {
		// Any Exception or Error while setting the image, such as running out of memory on a large
		// bitmap, is logged rather than thrown.
		try {
			if (bitmap != null) {
				mImage.setImageBitmap(bitmap);
			} else {
				mImage.setImageResource(defaultResourceId);
			}
		} catch (Exception e) {
			Log.e("UrlImageView", e);
		} catch (  Error e) {
			Log.e("UrlImageView", e);
		}
	}


	public void setImageResource(int resource) {
		try {
			mImage.setImageResource(resource);
		} catch (Exception e) {
			Log.e("UrlImageView", e);
		} catch (java.lang.Error e) {
			Log.e("UrlImageView", e);
		}
	}

	/**
	 * Returns null instead of throwing when fetching or decoding fails, since each Exception and
	 * Error is caught and logged. Callers treat null as a failed load.
	 */
	private static Drawable getDrawableFromUrl(String url)
			throws IOException, MalformedURLException {
		Drawable d = null;
		try {
			// The cast assumes URL.getContent() yields a stream. A result of another type raises
			// an exception that the catch below logs.
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "name");
			is.close();
		} catch (java.lang.Exception e) {
			Log.e("UrlImageView::", e);
		} catch (java.lang.Error e) {
			Log.e("UrlImageView::", e);
		}
		return d;
	}
}
