/*
 * Shows one image full screen and lets a pinch scale it. onCreate turns a relative path into an
 * absolute one by adding the chat media base, loads it with a default placeholder, and builds a
 * scale detector. onTouchEvent passes every touch to that detector, and its listener limits the
 * running scale and applies it to the view.
 */
package com.quadator.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.synoto.icouch.model.UrlImageViewFull;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

/**
 * Shows the image of the "image" extra (a chat media path as the chat screens hold it, or a full
 * URL, as the notification screens hand theirs) over the whole screen; a pinch zooms it.
 */
public class ZoomImageViewActivity extends TrackedActivity {
	private final String TAG = "ZoomImageViewActivity::";
	// Base for relative (chat) media paths
	private final static String ROOT_URL = "http://chat-media.example/";
	private UrlImageViewFull imgZoom;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Running zoom factor kept across gestures, where 1 is the fitted size.
	 */
	private float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_view_layout);
		try {
			imgZoom = (UrlImageViewFull) findViewById(R.id.img_zoom);
			String image = getIntent().getStringExtra("image");
			// Empty values and values that already hold a scheme are used unchanged. Any other
			// value is treated as a chat media path.
			if (!Util.isEmptyString(image) && !image.contains("http://") && !image.contains("https://")) {
				image = ROOT_URL + image;
			}
			Log.e(TAG, "Zoom image: " + image);
			imgZoom.setImageDrawable(image, R.drawable.default_prog_img);
			scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// From the fitted size (1) up to five times it.
					scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
					// Both axes get the same factor, so the aspect ratio holds. For example, a
					// scale of 4 and a pinch factor of 1.5 give 6, which is held at 5.
					imgZoom.setScaleX(scale);
					imgZoom.setScaleY(scale);
					return true;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The detector is null if onCreate failed before creating it, and the resulting
			// exception is caught here.
			scaleDetector.onTouchEvent(event);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// Every touch is reported as consumed.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Zoom Image Page");
	}
}
