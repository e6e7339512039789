/*
 * Shows details of one program passed in the launching intent as a Parcelable under
 * "com.quadator.app.ChildData". When it is present, a FragmentAbout built from it fills the
 * container; when it is missing, a "no data" text is shown instead. The up arrow closes the page.
 * A configuration change the activity handles locks it to portrait, and each start logs an
 * analytics event.
 */
package com.quadator.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.fragment.FragmentAbout;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;

public class AboutProgPage extends TrackedActionBarActivity {

	private static final String TAG = "AboutPage ::";
	private ActionBar actionBar;
	private Program program;
	private TextView txtNoData;
	private Typeface typeface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_page);
		
		try {
			
			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_about_prog));
			typeface = CustomFont.get(this);
			txtNoData = (TextView) findViewById(R.id.txt_no_data_about);
			txtNoData.setTypeface(typeface);
			
			// The key must match the one the sender used; any mismatch yields null and the no-data
			// branch.
			program = getIntent().getParcelableExtra("com.quadator.app.ChildData");
			if (program != null) {
				txtNoData.setVisibility(View.GONE);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// replace swaps out any fragment already in the container; commit schedules the
				// change rather than running it at once.
				ft.replace(R.id.container_frag_about, FragmentAbout.newInstance(program)).commit();
			}
			else {
				Log.e(TAG, "program is null");
				txtNoData.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the page; true is returned for every item, so no selection reaches the base
		// class.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Reached only for changes the activity handles itself, and it then locks the screen to
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Logged on every start, including returns to the page.
			FlurryAgent.logEvent("About Program Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
}
