/*
 * Shows the web page named by the "url" extra in a WebView under the app's action bar, with Up
 * closing the screen.
 */
package com.quadator.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synoto.icouch.util.Log;

/**
 * Opened by SignUp and Register after a sign-up whose answer names a page for the new user: shows
 * the page of the "url" extra.
 */
public class RegisterWebView extends TrackedActionBarActivity {
	private static final String TAG = "RegisterWebView::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_webview);
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_register));

			WebView webView = (WebView) findViewById(R.id.webview_register);
			// Links on the page open in this view, not in a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getIntent().getStringExtra("url"));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Up closes the screen and returns to whatever opened it; every menu item is reported as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
}
