/*
 * Application object that stores itself in a static field when it is created, so any code can
 * reach it through getInstance. On first use it creates one Volley request queue and one image
 * loader. The loader shares that queue and uses a bitmap LRU cache. It also counts started
 * activities to track whether any screen is showing.
 */
package com.synoto.icouch.bean;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the Volley request queue and the image loader (with an in-memory bitmap
 * cache) that the screens share.
 */
public class AppContext extends Application {

	private static AppContext instance;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private boolean isAppRunning = false;
	private int startedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		instance = this;
	}

	public static synchronized AppContext getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built on the first call from the application context, so the queue does not hold on
			// to any activity.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Going through getRequestQueue makes the loader and addToRequestQueue share one
			// queue.
			imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
		}
		return imageLoader;
	}

	/**
	 * Each tracked activity passes true on start and false on stop. The next activity starts before
	 * the previous one stops, so the app counts as running while any tracked activity is started.
	 */
	public void setIsAppRunning(boolean isAppRunning) {
		// For example, A starts (count 1), B starts (2), then A stops (1), so the app is still
		// running. The flag turns false only when the count reaches 0.
		startedActivities += isAppRunning ? 1 : -1;
		this.isAppRunning = startedActivities > 0;
	}

	/**
	 * Keeps decoded bitmaps up to an eighth of the heap, sized in kilobytes.
	 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache() {
			// Maximum size in kilobytes. For example, a 64 MB heap gives 65536 / 8 = 8192 KB of
			// bitmaps.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Uses the same unit, kilobytes, as the maximum above. A 100x100 bitmap at 4 bytes per
			// pixel counts as 40000 / 1024 = 39.
			return bitmap.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
