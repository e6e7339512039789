package com.quadator.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.DemoPlayer;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.TrackingVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses the IMA SDK to request, load, and play a pre-roll VAST ad, then hands off to the
 * matching video player for the requested content.
 */
public class IMAVideoPlayerActivity extends TrackedActivity implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener,
		AdEvent.AdEventListener, TrackingVideoView.CompleteCallback
{

    private static final String TAG = "IMAVideoPlayerActivity";

	/**
	 * The container for the ad's UI.
	 */
	protected AdDisplayContainer container;
	/**
	 * Factory class for creating SDK objects.
	 */
	protected ImaSdkFactory sdkFactory;
	/**
	 * The AdsLoader instance exposes the requestAds method.
	 */
	protected AdsLoader adsLoader;
	/**
	 * AdsManager exposes methods to control ad playback and listen to ad events.
	 */
	protected AdsManager adsManager;

	protected DemoPlayer videoPlayer;

	protected ImaSdkSettings sdkSettings;

	private ProgressBar loader = null;

	// The URL to the VAST tag.
	protected String tagUrl;

	// Boolean to record if the ad is playing. Used to decide whether the ad
	// should be paused or resumed.
	protected boolean isAdPlaying;

	// Boolean to record if the ad has started.
	protected boolean isAdStarted;

	// Frame layout that contains the video player.
	protected FrameLayout videoHolder;

	// Set once content playback has started.
	protected boolean contentStarted = false;

	private RelativeLayout llParent = null;
	private String videoPath = "";
	private String VIDEO_ID = "";
	private int VIDEO_TYPE = 0;

	private String feedId = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ima_video_player_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The "videoPath" extra holds an ID or a URL depending on videoType. Without extras it
			// stays "" and the type stays 0, which closes the activity once the ad ends or fails.
			VIDEO_ID = extras.getString("videoPath");
			VIDEO_TYPE = extras.getInt("videoType", 0);
			feedId = extras.getString("FeedId");
		}

		// Must run before requestAd(), because buildAdsRequest() uses videoPlayer and tagUrl,
		// which are set here.
		initUi();

		// Create an AdsLoader used to request the ads.
		sdkFactory = ImaSdkFactory.getInstance();
		// Needs sdkFactory from the line above, and must come before requestAd().
		createAdsLoader();

		llParent = (RelativeLayout) findViewById(R.id.ll_ima_video_player);
		llParent.setBackgroundColor(getResources().getColor(R.color.rl_video_player_custom_back));

		loader = (ProgressBar) findViewById(R.id.loader_ima);
		if (loader != null)
		{
			loader.setVisibility(View.VISIBLE);
		}

		requestAd();
	}

	private void getVideoUrl()
	{
		try
		{
			String apiUrl = "https://www.media-portal.example/api/global_api.php?get=contentdata&type=video_token";

			JSONObject json = new JSONObject();
			json.put("content_id", VIDEO_ID);
			json.put("streamtype", 1);

			// The params value is the Base64 of the JSON body, e.g.
			// {"content_id":"42","streamtype":1}. Base64.DEFAULT adds line breaks, which
			// appendQueryParameter percent-encodes along with the other reserved characters.
			String base64EncodedString = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
			Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
			uriBuilder.appendQueryParameter("params", base64EncodedString);

			Log.e(TAG, "Get video Url: " + apiUrl);

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, uriBuilder.toString(), null,
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							try
							{
								Log.e(TAG, "Get Video Url response : " + response.toString());
								JSONObject data = response.getJSONObject("data");
								videoPath = parseVideoUrlData(data);
								// If the URL is empty or the answer cannot be read, nothing is
								// started and this activity closes.
								if (!Util.isEmptyString(videoPath))
								{
									startNextActivity();
								}
								else
								{
									finish();
								}
							}
							catch (Exception e)
							{
								Log.e(TAG, e);
								finish();
							}
						}
					}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e(TAG, "Get Video Url response Error: " + error.getMessage());
					Util.showToast(IMAVideoPlayerActivity.this, "Oops! something went wrong. Please try again");
					finish();
				}
			})
			{
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("domain", "PORTAL.EXAMPLE");
					map.put("username", "YOUR_API_USERNAME");
					map.put("password", "YOUR_API_PASSWORD");
					return map;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsObjRequest);
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	private String parseVideoUrlData(JSONObject data)
	{
		String url = null;
		try
		{
			url = Util.getJsonString(data, "url");
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
		return url;
	}

	protected void initUi()
	{
		// Initialize UI elements.
		videoHolder = (FrameLayout) findViewById(R.id.videoHolder);
		if (videoPlayer == null)
		{
			// The player is created only once. The completion callback is set so content
			// completion reaches onComplete().
			videoPlayer = new DemoPlayer(this);
			videoPlayer.setCompletionCallback(this);
		}
		videoHolder.addView(videoPlayer);
		tagUrl = getResources().getString(R.string.video_ad_preroll_vast_tag);
	}

	protected void createAdsLoader()
	{
		adsLoader = sdkFactory.createAdsLoader(this, getImaSdkSettings());
		// Add listeners for when ads are loaded and for errors.
		adsLoader.addAdErrorListener(this);
		adsLoader.addAdsLoadedListener(this);
	}

	protected ImaSdkSettings getImaSdkSettings()
	{
		// Lazily create the SDK settings.
		if (sdkSettings == null)
		{
			sdkSettings = sdkFactory.createImaSdkSettings();
		}
		return sdkSettings;
	}

	protected void playVideo()
	{
		Log.e(TAG, "Playing video");
		videoPlayer.playContent(videoPath);
		contentStarted = true;
	}

	protected void pauseResumeAd()
	{
		// Pausing or resuming means nothing before STARTED or after COMPLETED, so the flags set in
		// onAdEvent gate it.
		if (isAdStarted)
		{
			if (isAdPlaying)
			{
				Log.e(TAG, "Pausing video");
				videoPlayer.pauseAd();
			}
			else
			{
				Log.e(TAG, "Resuming video");
				videoPlayer.resumeAd();
			}
		}
	}

	protected AdsRequest buildAdsRequest()
	{
		container = sdkFactory.createAdDisplayContainer();
		container.setPlayer(videoPlayer);
		container.setAdContainer(videoPlayer.getUiContainer());

		Log.e(TAG, "Requesting ads");
		AdsRequest request = sdkFactory.createAdsRequest();

		request.setAdTagUrl(tagUrl);
		ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
		container.setCompanionSlots(companionAdSlots);
		request.setAdDisplayContainer(container);

		return request;
	}

	protected void requestAd()
	{
		adsLoader.requestAds(buildAdsRequest());
	}

	// AdErrorEvent listener: on error, go on to the content.
	@Override
	public void onAdError(AdErrorEvent event)
	{
		try
		{
			// Any ad failure, including a failed tag load, falls through to the content hand-off,
			// so a missing ad never blocks the video.
			Log.e(TAG, "onAdError: " + event.getError().getMessage());
			checkAndPlayVideo();
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	private void checkAndPlayVideo()
	{
		try
		{
			// Dispatch on the videoType extra: 0 and any unknown value just close; 1 and 3 pass
			// VIDEO_ID as a URL to VideoPlayerCustom; 2 passes it as an ID to VideoPlayerActivity;
			// 4 first resolves a stream URL from the server. Every branch but 4 calls finish(), so
			// this activity never plays content itself.
			if (VIDEO_TYPE == 0)
			{
				finish();
			}
			else if (VIDEO_TYPE == 2)
			{
				Intent intent = new Intent(IMAVideoPlayerActivity.this, VideoPlayerActivity.class);
				intent.putExtra("videoID", VIDEO_ID);
				intent.putExtra("FeedId", feedId);
				startActivity(intent);
				finish();
			}
			else if (VIDEO_TYPE == 1)
			{
				Intent intent = new Intent(IMAVideoPlayerActivity.this, VideoPlayerCustom.class);
				intent.putExtra("videoUrl", VIDEO_ID);
				intent.putExtra("FeedId", feedId);
				startActivity(intent);
				finish();
			}
			else if (VIDEO_TYPE == 3)
			{
				Intent intent = new Intent(IMAVideoPlayerActivity.this, VideoPlayerCustom.class);
				intent.putExtra("videoUrl", VIDEO_ID);
				intent.putExtra("FeedId", feedId);
				startActivity(intent);
				finish();
			}
			else if (VIDEO_TYPE == 4)
			{
				// The hand-off happens later, in the response callback through
				// startNextActivity(), so finish() is not called here.
				getVideoUrl();
			}
			else
			{
				finish();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	private void startNextActivity()
	{
		try
		{
			Intent intent = new Intent(IMAVideoPlayerActivity.this, VideoPlayerCustom.class);
			intent.putExtra("videoUrl", videoPath);
			intent.putExtra("FeedId", feedId);
			startActivity(intent);
			finish();
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	// AdsLoadedListener method called when ads are ready.
	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
	{
		try
		{
			// Ads were successfully loaded, so get the AdsManager instance.
			// AdsManager has events for ad playback and errors.
			Log.e(TAG, "Ads loaded!");
			adsManager = adsManagerLoadedEvent.getAdsManager();

			// Attach event and error event listeners.
			adsManager.addAdErrorListener(this);
			adsManager.addAdEventListener(this);

			Log.e(TAG, "Calling init.");
			adsManager.init();
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}

	// Activity lifecycle methods.
	@Override
	protected void onPause()
	{
		super.onPause();
		if (videoPlayer != null)
		{
			// Keeps the playback position across pause so onResume() can restore it.
			videoPlayer.savePosition();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (videoPlayer != null)
		{
			videoPlayer.restorePosition();
		}
	}

	// Called by content video completion handler.
	@Override
	public void onComplete()
	{
		// Only completion of content is reported to the loader; an ad finishing must not be
		// treated as content completion.
		if (videoPlayer.isContentPlaying())
		{
			adsLoader.contentComplete();
		}
	}

	// AdEvent listener that tracks ad start, pause, completion and content hand-off.
	@Override
	public void onAdEvent(AdEvent adEvent)
	{
		Log.e(TAG, "Event:" + adEvent.getType());

		switch (adEvent.getType())
		{
			case LOADED:
				// Fired when ads are ready to be played; start playback.
				Log.e(TAG, "Calling start.");
				adsManager.start();

				if (loader != null)
				{
					loader.setVisibility(View.GONE);
				}
				FlurryAgent.logEvent("IMA Ad LOADED");
				break;
			case CONTENT_PAUSE_REQUESTED:
				// Fired immediately before a video ad is played.
				if (contentStarted)
				{
					videoPlayer.pauseContent();
				}
				Log.e(TAG, "video content pause called");
				break;
			case CONTENT_RESUME_REQUESTED:
				// Fired when the ad is completed and content should play.
				if (contentStarted)
				{
					videoPlayer.resumeContent();
					Log.e(TAG, "video content resumed called");
				}
				else
				{
					Log.e(TAG, "video content started");
					checkAndPlayVideo();
				}
				break;
			case ALL_ADS_COMPLETED:
				Log.e(TAG, "all video ads completed called");
				// The spinner is shown again to cover the wait for the hand-off, which for type 4
				// includes a network request.
				if (loader != null)
				{
					loader.setVisibility(View.VISIBLE);
				}
				isAdStarted = false;
				isAdPlaying = false;
				// The manager is not used after this; content runs in another activity.
				adsManager.destroy();
				break;
			case COMPLETED:
				Log.e(TAG, "video ad completed called");
				isAdStarted = false;
				isAdPlaying = false;
				break;
			case PAUSED:
				Log.e(TAG, "video ad paused called");
				isAdPlaying = false;
				break;
			case RESUMED:
				Log.e(TAG, "video ad resumed called");
				isAdPlaying = true;
				break;
			case STARTED:
				Log.e(TAG, "video content started called");
				isAdStarted = true;
				isAdPlaying = true;
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.logEvent("IMAVideoPlayer Page");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		try
		{
			Log.e(TAG, "onRestart called");
			videoPlayer.resumeAd();
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}
}
