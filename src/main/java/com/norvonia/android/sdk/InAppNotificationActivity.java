/*
 * Builds the whole layout in code from the launch intent's extras, with no XML layout. A
 * full-screen FrameLayout holds a sized and positioned box. The box contains a WebView showing the
 * html and, optionally, a close button over its top-right corner. The close button only finishes
 * this activity.
 */
package com.norvonia.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the in-app notification InAppManager hands over as extras: html in a box xdp dp (or xp
 * percent of the screen) wide and ydp dp (or yp percent) high, placed by pos (t top, b bottom,
 * l left, r right, c centre), over a darkened screen when dk, with a close button when sc.
 */
public final class InAppNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle notif = getIntent().getExtras();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// dp wins over percent when both are given. For percent, the code multiplies before
		// dividing so that small values don't drop to 0: xp 80 on a 1080 px screen gives 864 px.
		// With neither key, getInt yields 0 and the box has no width.
		int width = notif.containsKey("xdp") ? toPixels(notif.getInt("xdp"), metrics) : metrics.widthPixels * notif.getInt("xp") / 100;
		// Same rule for the height, e.g. yp 50 on a 1920 px screen gives 960 px.
		int height = notif.containsKey("ydp") ? toPixels(notif.getInt("ydp"), metrics) : metrics.heightPixels * notif.getInt("yp") / 100;

		FrameLayout root = new FrameLayout(this);
		// Translucent black dims what lies behind; otherwise the root is transparent.
		root.setBackgroundColor(notif.getBoolean("dk") ? 0xAA000000 : Color.TRANSPARENT);

		FrameLayout box = new FrameLayout(this);
		WebView webView = new WebView(this);
		// The html string is loaded as given, with no base URL for relative links.
		webView.loadDataWithBaseURL(null, notif.getString("html"), "text/html", "utf-8", null);
		box.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		if (notif.getBoolean("sc")) {
			TextView close = new TextView(this);
			close.setText("\u00D7");
			close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			close.setTextColor(Color.WHITE);
			// The semi-transparent backing keeps the × visible over any html.
			close.setBackgroundColor(0x88000000);
			// The padding is in raw pixels, not dp.
			close.setPadding(16, 0, 16, 0);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Added after the WebView, so the FrameLayout draws the button on top of it.
			box.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}

		// Only the first character of pos counts, so "top" and "t" both mean top.
		root.addView(box, new FrameLayout.LayoutParams(width, height, getGravity(notif.getString("pos").charAt(0))));
		setContentView(root);
	}

	private static int toPixels(int dp, DisplayMetrics metrics) {
		// Example: 300 dp at density 2.0 gives 600 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * 'c' and any unknown character centre the box.
	 */
	private static int getGravity(char pos) {
		switch (pos) {
			case 't':
				return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			case 'b':
				return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			case 'l':
				return Gravity.LEFT | Gravity.CENTER_VERTICAL;
			case 'r':
				return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			default:
				return Gravity.CENTER;
		}
	}
}
