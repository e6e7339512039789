/*
 * A LinearLayout holding a spinner and an ImageView; it downloads an image on a new thread and
 * shows it in place of the spinner. Each setImageDrawable call raises mRequest and tags its
 * worker's result with that number. imageLoadedHandler runs on the thread that built the view and
 * shows a result only if the number still matches, so the latest call wins. setImageBitmap and
 * setImageResource set the image directly and leave the spinner and the count alone.
 */
package com.synoto.icouch.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synoto.icouch.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageView extends LinearLayout {	
	private Drawable mDrawable;
	// Counts setImageDrawable calls; a load shows its drawable only if no later call has come.
	private int mRequest;
	private ImageView mImage;
	private ProgressBar mSpinner;
	private Context mContext;

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UrlImageView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Starts in the loading state, with the spinner shown and the image GONE; the spinner is added
	 * first, so it sits before the image.
	 */
	private void init(Context context)
	{
		mContext = context;
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
		mImage.setVisibility(View.GONE);
		
		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
		mSpinner.setIndeterminate(true);
		
		addView(mSpinner);
		addView(mImage);
	}
	
	/**
	 * Changes the image's layout params in place without requesting a layout, so the new size
	 * applies at the next layout pass.
	 */
	public void setSize(int newWidth, int newHeight){
		if (mImage != null) {
			mImage.getLayoutParams().width = newWidth;
			mImage.getLayoutParams().height = newHeight;
		}
	}
	
	public void setImageDrawable(final String imageUrl)
	{
		// Kept as a final local so the worker reports this call's number even after later calls
		// move mRequest on; if calls numbered 1 and then 2 are made, only result 2 is shown.
		final int request = ++mRequest;
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);

		new Thread() {
			@Override
			public void run() {
				try {
					// Any failure, including a null or malformed URL, arrives as a null drawable,
					// which the handler shows as an empty image with the spinner hidden.
					imageLoadedHandler.obtainMessage(-1, request, 0, getDrawableFromUrl(imageUrl)).sendToTarget();
				}
				catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(0);
				}
				catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	public void setImageDrawable(final String imageUrl, final int defaultResId) {
		// The count is raised before the URL check, so an empty URL also discards any load still
		// running.
		final int request = ++mRequest;
		if (imageUrl != null && imageUrl.length()>0) {
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
			
		new Thread() {
			@Override
			public void run() {
				try {
					Drawable drawable = getDrawableFromUrl(imageUrl);
					// An image that cannot be decoded, or a failed download, comes back null; the
					// default resource is loaded here, on the worker thread.
					if (drawable ==null) {
						drawable = getResources().getDrawable(defaultResId);
					}
					
					imageLoadedHandler.obtainMessage(-1, request, 0, drawable).sendToTarget();
				}
				catch (MalformedURLException e) {
					mImage.setImageResource(defaultResId);
					imageLoadedHandler.sendEmptyMessage(0);
				}
				catch (IOException e) {
					mImage.setImageResource(defaultResId);
					imageLoadedHandler.sendEmptyMessage(0);
				}
			}
		}.start();
		}else{
			// For an empty or null URL, the default is shown at once, with no thread and no
			// spinner.
			mImage.setImageResource(defaultResId);
			mImage.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null bitmap falls back to the default resource, and Exceptions and Errors are logged
	 * rather than thrown. Visibility and mRequest stay as they are, so the image stays hidden
	 * unless a load has already shown it, and a load still running overwrites it.
	 */
	public void setImageBitmap(Bitmap bitmap, final int defaultResId) {
		if (bitmap!= null)
		{
			try {
				mImage.setImageBitmap(bitmap);
			}
			catch (Exception e) {
				Log.e("UrlImageView", e);
			}
			catch (Error e) {
				Log.e("UrlImageView", e);
			}
		}
		else
		{
			try {
				mImage.setImageResource(defaultResId);
			}
			catch (Exception e) {
				Log.e("UrlImageView", e);
			}
			catch (Error e) {
				Log.e("UrlImageView", e);
			}
		}
	}
	
	public void setImageResource(final int defaultResId) {
		try {
			mImage.setImageResource(defaultResId);
		}
		catch (Exception e) {
			Log.e("UrlImageView", e);
		}
		catch (Error e) {
			Log.e("UrlImageView", e);
		}
	}
	
	// Shows the downloaded drawable on the UI thread (message -1) unless a later request has replaced
	// its load; other messages are ignored.
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -1:
					// For example, arg1 1 against mRequest 2 means that call 2 came later.
					if (msg.arg1 != mRequest) {
						break;
					}
					mDrawable = (Drawable) msg.obj;
					mImage.setImageDrawable(mDrawable);
					mImage.setVisibility(View.VISIBLE);
					mSpinner.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			return true;
		}
	});
	
	/**
	 * Touches no fields, so it can run on the worker thread. Any Exception or Error, such as a
	 * failed InputStream cast, is logged and yields null.
	 */
	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException
	{
		InputStream inputStream = null;
		Drawable d = null;
		try {
			inputStream = (InputStream) new URL(url).getContent();
			Drawable dImage = Drawable.createFromStream(inputStream, "name");
			inputStream.close();
			return dImage;
		}
		catch (Exception e) {
			Log.e("UrlImageView::",e);
		}
		catch (Error e) {
			Log.e("UrlImageView::",e);
		}
		
		return d;
	}
}
