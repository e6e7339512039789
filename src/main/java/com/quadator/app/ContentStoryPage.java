/*
 * Shows a single content story whose data arrives as intent extras: a banner id, title, text,
 * image path and a bottom-strip flag. A top banner shows the text and image when either is
 * present, hiding the missing parts. Relative image paths are turned into a full URL with a width
 * query derived from the screen width. A FragmentTimelineFeeds built with the banner id and the
 * flag fills the rest of the page.
 */
package com.quadator.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;

public class ContentStoryPage extends TrackedActionBarActivity {
	
	private static final String TAG = "ContentStoryPage";
	
	/**
	 * Forwarded to FragmentTimelineFeeds.newInstance as the feed's banner id.
	 */
	private String bannerId = "";
	private String pageTitle = "";
	private String pageText1 = "";
	private String pageImage1 = "";
	
	/**
	 * Computed by Util.getElementWidth from the screen width and Constants.IMAGE_WIDTH_FEED, then
	 * sent to the server as the width query.
	 */
	private int imgWidthBanner1;
	private int screenWidth;
	
	/**
	 * Example: an element width of 720 gives "?width=720", which is appended only to relative
	 * image paths.
	 */
	private String resizeBanner1 = "";
	
	private ActionBar actionBar;
	/**
	 * A field initializer runs when the activity object is constructed, before onCreate, so
	 * AppContext must already hold its loader by then.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	
	/**
	 * Stays false when there are no extras or the key is absent, since getBoolean defaults to
	 * false.
	 */
	private boolean isBottomFeedStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
        	// requestWindowFeature must come before setContentView, otherwise Android throws. The
        	// overlay lets the layout draw underneath the action bar.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        	}
	        setContentView(R.layout.content_story_page);
	        
	        // Get Bundle
	        Bundle bundle = getIntent().getExtras();
	        if(bundle != null)
	        {
		        // Bundle.getString returns null for a missing key, so the "" defaults are replaced
		        // by null whenever an extra is absent.
		        // Get Banner Id
		        bannerId = bundle.getString("BannerId");
		        
		        // Get Page Title
		        pageTitle = bundle.getString("Title");
		        
		        // Get Page Text1
		        pageText1 = bundle.getString("PageText1");
		        
		        // Get Page Image1
		        pageImage1 = bundle.getString("PageImage1");
		        
		        isBottomFeedStrip = bundle.getBoolean("IsBottomStrip");
	        }
	        
	        screenWidth = Util.getScreenWidth(ContentStoryPage.this);
	        imgWidthBanner1 = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_FEED);
			resizeBanner1 = "?width="+imgWidthBanner1;
	        
	     	//Init action bar
	        actionBar = getSupportActionBar();
	        actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
	        // When Util.isEmptyString reports the title empty, an empty string is set, so no
	        // default label appears in its place.
	        if(!Util.isEmptyString(pageTitle))
	        	actionBar.setTitle(pageTitle);
	        else
	        	actionBar.setTitle("");
	        
	        RelativeLayout rlBanner1Top = (RelativeLayout) findViewById(R.id.rl_banner1_top);
	        TextView txtBanner1Top = (TextView) findViewById(R.id.txt_banner1_top);
	        NetworkImageViewFadeIn imgBanner1Top = (NetworkImageViewFadeIn) findViewById(R.id.img_banner1_top);
	        
	        // Three outcomes: with both text and image empty, the whole block is GONE. Otherwise
	        // the block is shown and the text and image are each shown or hidden on their own.
	        if (Util.isEmptyString(pageText1) && Util.isEmptyString(pageImage1)) {
				// Hide the Content Top Banner
	        	Log.e(TAG,"Content Banner Top is hidden as text1 and image1 is empty");
				rlBanner1Top.setVisibility(View.GONE);
			}
			else {
				// Show Content Banner Top
				Log.e(TAG,"Content Banner Top is shown");
				rlBanner1Top.setVisibility(View.VISIBLE);
				// Check and show content text
				if(!Util.isEmptyString(pageText1)) {
					// Show the content Text1
					Log.e(TAG,"Content Banner Top text is shown");
					txtBanner1Top.setVisibility(View.VISIBLE);
					txtBanner1Top.setText(pageText1);
				}
				else {
					// Hide the Text
					Log.e(TAG,"Content Banner Top text is hidden as text1 is empty");
					txtBanner1Top.setVisibility(View.GONE);
				}
				// Check and show content imgPath1
				if(!Util.isEmptyString(pageImage1)) {
					// Show the image
					Log.e(TAG,"Content Banner Top image is shown");
					imgBanner1Top.setVisibility(View.VISIBLE);
					// Load Image
					if (imageLoader != null) {
						try {
							// Example: "img/a.jpg" with a width of 720 becomes the content host
							// plus "img/a.jpg?width=720". A value containing a scheme is used as
							// given, with no width added, and the check matches the scheme
							// anywhere in the string.
							String bannerImage = "";
							// Relative paths are resolved against the content host
							if(!pageImage1.contains("http://") && !pageImage1.contains("https://")) {
								bannerImage = "http://content-host.example/" + pageImage1+resizeBanner1;
							}
							else {
								bannerImage = pageImage1;
							}
							Log.e(TAG,"Banner Image Top: "+ bannerImage);
							imgBanner1Top.setImageUrl(bannerImage, imageLoader);
						}
						catch(Exception ex) {
							Log.e(TAG,ex);
						}
					}
				}
				else {
					// Hide the Image
					Log.e(TAG,"Content Banner Top image is hidden as image path is empty");
					imgBanner1Top.setVisibility(View.GONE);
				}
			}
	        
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        // The fragment receives the banner id and bottom-strip flag taken from the extras; it
	        // is attached asynchronously after commit.
	        transaction.replace(R.id.container_fragment_content_story_page, FragmentTimelineFeeds.newInstance(0, 6, bannerId, 0, isBottomFeedStrip));
	        transaction.commit();
        }
        catch(Exception ex)
        {
        	Log.e(TAG,ex);
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
		}
		catch(Exception ex)
		{
			Log.e(TAG,ex);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	  return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            break;
	    }
	    // Items other than home are also reported as handled, without calling super.
	    return true;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("Content Story Page");
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback runs only for configuration changes the activity handles itself, and each
		// one locks the screen to portrait from then on.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
}
