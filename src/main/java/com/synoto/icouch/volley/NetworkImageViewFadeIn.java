/*
 * Shows an image loaded over the network and, each time a non-null bitmap is set, plays a short
 * opacity animation from fully transparent to fully opaque.
 */
package com.synoto.icouch.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that fades a loaded bitmap in.
 */
public class NetworkImageViewFadeIn extends NetworkImageView {

	private static final int FADE_IN_TIME_MS = 250;

	public NetworkImageViewFadeIn(Context context) {
		super(context);
	}

	public NetworkImageViewFadeIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewFadeIn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap clears the view and gets no animation; each non-null set restarts the fade
		// from zero.
		if (bm != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(FADE_IN_TIME_MS);
			startAnimation(fadeIn);
		}
	}
}
