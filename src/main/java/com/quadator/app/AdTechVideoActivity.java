/*
 * Shows a pre-roll video ad and then hands off to the matching video player, chosen by the integer
 * `videoType` passed in the starting intent. `onCreate` reads the extras, hides the system chrome
 * and checks a stored flag. If the flag is set, it configures the ad SDK's video view, and the
 * ad's stop callback leads to `startNextActivity`. If it is not set, it calls `startNextActivity`
 * at once. That method finishes, launches another player, replays in place or, for type 4, fetches
 * a stream URL over Volley before launching the custom player.
 */
package com.quadator.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.vast.AdType;
import com.adtech.mobilesdk.publisher.vast.AdtechVideoConfiguration;
import com.adtech.mobilesdk.publisher.vast.AdtechVideoView;
import com.adtech.mobilesdk.publisher.vast.CompanionView;
import com.adtech.mobilesdk.publisher.vast.VideoViewListener;
import com.adtech.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.adtech.mobilesdk.publisher.view.OpenLandingPageListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdTechVideoActivity extends TrackedActionBarActivity {
	protected final String TAG = "AdTechVideoActivity::";
	private AdtechVideoView videoView;
	private TextView countDownView;
	private SharedPreferences sharedPref;
	private String URL_VIDEO_PATH = "";
	/**
	 * The URI actually handed to the ad video view; it is replaced by the incoming path only for
	 * type 3.
	 */
	private String URL_VIDEO_PATH_PLAYER = "https://www.youtube.com/watch?v=KYO61v-tkiI";
	/**
	 * Picks the branch in `startNextActivity`: 0 finishes, 1 and 2 launch other players, 3 plays
	 * here, 4 fetches a URL, anything else finishes; stays 0 when the extra is missing.
	 */
	private int videoType = 0;
	private int duration = 0;
	private String feedId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from here on is only logged, so a failure part way leaves the rest of
		// setup undone and the activity open.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.ad_tech_video_layout);
			Log.e(TAG, "onCreate");
			sharedPref = getApplicationContext().getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.ad_tech_video_parent_layout);
			rlParent.setBackgroundColor(getResources().getColor(R.color.rl_adtech_video_player_back));
			videoView = (AdtechVideoView) findViewById(R.id.videoAd);
			videoView.setBackgroundColor(getResources().getColor(R.color.rl_adtech_video_player_back));
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				URL_VIDEO_PATH = bundle.getString("videoPath");
				videoType = bundle.getInt("videoType", 0);
				feedId = bundle.getString("FeedId");
			}
			if (videoType == 1) {
				URL_VIDEO_PATH = URL_VIDEO_PATH + "(format=m3u8-aapl-v3)";
			}
			if (videoType == 3) {
				URL_VIDEO_PATH_PLAYER = URL_VIDEO_PATH;
			}
			Log.e(TAG, "Path: " + URL_VIDEO_PATH);
			// If Build.VERSION is greater than or equal to JELLY_BEAN, then
			// hide status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				View decorView = getWindow().getDecorView();
				// Hide Status Bar.
				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);

				// Hide Action Bar
				ActionBar actionBar = getSupportActionBar();
				actionBar.hide();
			}

			boolean canPlayVideo = isShowVideoAd();
			if (canPlayVideo) {
				ProgressBar loader = new ProgressBar(getApplicationContext());
				videoView.setLoadingView(loader);
				countDownView = new TextView(this);
				// ARGB value: semi-transparent black behind the white percentage text.
				countDownView.setBackgroundColor(0x88000000);
				countDownView.setTextColor(Color.WHITE);
				countDownView.setTextSize(15);
				countDownView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams countDownViewLayoutParameters = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
				// The overlay sits in the window's content frame, the same frame `setFullscreen`
				// later moves the video view into.
				frameLayout.addView(countDownView, countDownViewLayoutParameters);

				AdtechVideoConfiguration configuration = new AdtechVideoConfiguration(getResources().getString(R.string.app_name));
				configuration.setLinearAdTypes(AdType.PRE_ROLL);
				configuration.setNetworkId(1575);
				configuration.setSubnetworkId(1);
				configuration.setAlias(sharedPref.getString("adTechAliasVideoPrograms", ""));
				configuration.setDomain("a.adtech.de");
				videoView.setVideoConfiguration(configuration);

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Each listener posts its work to the UI thread, so view changes happen
						// there whichever thread the SDK or player calls from.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "On prepared");
							}
						});
					}
				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "VideoPlayer completed.");
							}
						});
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "VideoPlayer encountered an error.");
								// Type 3 plays its content in this view, so going on would replay
								// the address that just failed.
								if (videoType == 3) {
									Util.showToast(AdTechVideoActivity.this, "Oops! something went wrong. Please try again");
									finish();
								} else {
									startNextActivity();
								}
							}
						});
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}
				});
				videoView.setVideoViewListener(new VideoViewListener() {

					@Override
					public void onAdsPrepared() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "Ads are prepared.");
							}
						});
					}

					@Override
					public void onLinearAdStarted(AdType type, List<CompanionView> list, CompanionAds.Required required) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "Linear Ad Started");
								countDownView.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onLinearAdStopped(AdType type) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "Linear Ad Stopped");
								countDownView.setVisibility(View.GONE);
								// The end of the pre-roll ad is what moves the flow on to the
								// content.
								startNextActivity();
							}
						});
					}

					@Override
					public void onAdProgressChanged(AdType type, final int currentVideoPosition, final int duration) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// `setFullscreen` adds the video view to the content frame after
								// the overlay, which puts the view on top; bringing the overlay
								// forward keeps it visible.
								countDownView.bringToFront();
								// This uses the callback's `duration` parameter, not the field of
								// the same name. Integer division truncates: position 7500 of
								// 30000 gives 750000 / 30000 = 25, shown as "25%". A zero duration
								// shows 0%. The product overflows int once the position passes
								// 21,474,836.
								int percentage = duration == 0 ? 0 : (currentVideoPosition * 100 / duration);
								countDownView.setText(new StringBuilder().append(percentage).append("%").toString());
							}
						});
					}

					@Override
					public boolean shouldInterceptLandingPageOpening(String adMarkupWhichCausesTheLandingPageOpening,
							OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
						// Returning false leaves opening of the landing page to the SDK.
						return false;
					}
				});
				// The configured pre-roll plays before this URI.
				videoView.setVideoURI(URL_VIDEO_PATH_PLAYER);
				videoView.play();
				setFullscreen(true);
			} else {
				// Without an ad, the flow goes straight on; for type 3 this means the content
				// plays in this view.
				ProgressBar loader = new ProgressBar(getApplicationContext());
				videoView.setLoadingView(loader);
				startNextActivity();
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// Continues with the actual content once the ad is done, depending on the video type
	private void startNextActivity() {
		try {
			if (videoType == 0) {
				// `finish` only schedules the end of this activity, so the `startActivity` calls
				// after it in the other branches still run.
				finish();
			} else if (videoType == 2) {
				finish();
				Intent intent = new Intent(AdTechVideoActivity.this, VideoPlayerActivity.class);
				intent.putExtra("videoID", URL_VIDEO_PATH);
				intent.putExtra("FeedId", feedId);
				startActivity(intent);
			} else if (videoType == 1) {
				finish();
				Intent intent = new Intent(AdTechVideoActivity.this, VideoPlayerCustom.class);
				intent.putExtra("videoUrl", URL_VIDEO_PATH);
				intent.putExtra("FeedId", feedId);
				startActivity(intent);
			} else if (videoType == 3) {
				ProgressBar loader = new ProgressBar(getApplicationContext());
				videoView.setLoadingView(loader);
				videoView.setVideoURI(URL_VIDEO_PATH_PLAYER);
				videoView.play();
				setFullscreen(true);
			} else if (videoType == 4) {
				// The activity stays open until the request's response or error listener finishes
				// it.
				getVideoUrl();
			} else {
				finish();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns false when the key is missing or reading it throws.
	 */
	private boolean isShowVideoAd() {
		boolean showVideoAd = false;
		try {
			showVideoAd = sharedPref.getBoolean("isVideoAdEnabled", false);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return showVideoAd;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			Log.e(TAG, "onStart");
			// Logs a Flurry event each time the activity becomes visible, including returns from
			// the background.
			FlurryAgent.logEvent("Adtech Video Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			Log.e(TAG, "onStop");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Log.e(TAG, "onResume");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Log.e(TAG, "onPause");
			Log.e(TAG, "onPause video paused");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If `onCreate` failed before `videoView` was assigned, the resulting exception is
			// caught here.
			videoView.stop();
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Builds a JSON object with content_id set to the incoming path and streamtype 1. It
	 * Base64-encodes the object's UTF-8 bytes and passes the result as the "params" query
	 * parameter, which the URI builder percent-encodes. The log line prints the base address
	 * without that parameter.
	 */
	private void getVideoUrl() {
		try {
			String jsonpath = "https://www.in.com/api/global_api.php?get=contentdata&type=video_token";
			JSONObject json = new JSONObject();
			json.put("content_id", URL_VIDEO_PATH);
			json.put("streamtype", 1);
			String base64Params = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
			Uri.Builder builder = Uri.parse(jsonpath).buildUpon();
			builder.appendQueryParameter("params", base64Params);
			Log.e(TAG, "Get video Url: " + jsonpath);
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e(TAG, "Get Video Url response : " + response.toString());
								// A missing "data" object throws, so the exception is only logged
								// and no player starts.
								String videoPath = parseVideoUrlData(response.getJSONObject("data"));
								// An empty or missing URL starts nothing and leaves this activity
								// open.
								if (!Util.isEmptyString(videoPath)) {
									Intent intent = new Intent(AdTechVideoActivity.this, VideoPlayerCustom.class);
									intent.putExtra("videoUrl", videoPath);
									intent.putExtra("FeedId", feedId);
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Video Url response Error: " + error.getMessage());
							Util.showToast(AdTechVideoActivity.this, "Oops! something went wrong. Please try again");
							// On a network or HTTP error the user sees a toast and the activity
							// closes.
							finish();
						}
					}) {
				// Credentials expected by the content API
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("domain", "COLORS.IN.COM");
					params.put("username", "YOUR_API_USERNAME");
					params.put("password", "YOUR_API_PASSWORD");
					return params;
				}
			};
			// Volley delivers the response and error callbacks on the main thread, so they can
			// start activities and show toasts directly.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns null if reading "url" throws; the caller treats that the same as an empty string.
	 */
	private String parseVideoUrlData(JSONObject json) {
		String videoPath = null;
		try {
			videoPath = Util.getJsonString(json, "url");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return videoPath;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Resumes playback when the user returns after the activity was stopped.
			videoView.play();
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Pauses the view, detaches it from its current parent and, when fullscreen is true,
	 * re-attaches it to the window's content frame so it covers the layout. Each call in this
	 * class passes true.
	 */
	private void setFullscreen(boolean fullscreen) {
		try {
			videoView.pause();
			ViewGroup viewGroup = ((ViewGroup) videoView.getParent());
			if (viewGroup != null) {
				viewGroup.removeView(videoView);
			}
			if (fullscreen) {
				FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
				contentView.addView(videoView);
			}
			videoView.play();
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}
}
