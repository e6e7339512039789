/*
 * Turns an install-referrer broadcast into campaign data. The URL-decoded "referrer" extra is
 * parsed as a query string, and its utm_ or wzrk_ source, medium and campaign values are copied
 * into a small JSON object. A non-empty result is pushed as extra device details through the
 * NorvoNiaAPI instance. A failure at any step ends the handling without an error.
 */
package com.norvonia.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallReferrerBroadcastReceiver extends BroadcastReceiver {
	public InstallReferrerBroadcastReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent extraReferrers) {
		Bundle extras = extraReferrers.getExtras();
		// Only intents carrying a "referrer" extra are handled. Its value is URL-decoded as UTF-8
		// before parsing; one that doesn't decode is dropped.
		if (extras == null || !extras.containsKey("referrer")) {
			return;
		}
		
		String referrer;
		try {
			referrer = URLDecoder.decode(extras.getString("referrer"), "UTF-8");
			if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
				Log.d("NorvoNia", "Referrer received: " + referrer);
			}
			if (null == referrer)
				return;
		} catch (UnsupportedEncodingException e) {
			return;
		} catch (IllegalArgumentException e) {
			return;
		}

		// The "/?" prefix lets Uri.parse read the referrer as a query string, so
		// "utm_source=a&utm_medium=b" yields "a" for utm_source.
		Uri uri = Uri.parse("/?" + referrer);

		JSONObject data = getUrchinFromUri(uri);

		// JSONObject.put with a null value removes the key, so an empty object means no recognised
		// parameter was present.
		if(data.length() == 0) {
			return;
		}

		try {
			NorvoNiaAPI wr = NorvoNiaAPI.getInstance(context);
			// Exceptions from getInstance are swallowed, and in that case nothing is pushed.
			wr.event.pushDeviceDetailsWithExtras(data);
		} catch (NorvoNiaMetaDataNotFoundException
				| NorvoNiaPermissionsNotSatisfied e) {
		}
	}

	/**
	 * us, um and uc take the utm_ value and fall back to the wzrk_ one, while wm comes only from
	 * wzrk_medium and only when it is exactly email, social or search.
	 */
	static JSONObject getUrchinFromUri(Uri uri) {
		JSONObject res = new JSONObject();
		try {
			res.put("us", getUtmOrWzrkValue("source", uri));
			res.put("um", getUtmOrWzrkValue("medium", uri));
			res.put("uc", getUtmOrWzrkValue("campaign", uri));
			String wzrkMedium = getWzrkValueForKey("medium", uri);
			if(wzrkMedium != null && wzrkMedium.matches("^email$|^social$|^search$")) {
				res.put("wm", wzrkMedium);
			}
			if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
				Log.d("NorvoNia", "Referrer data: " + res.toString(4));
			}
		} catch (JSONException e) {}

		return res;
	}

	private static String getUtmOrWzrkValue(final String key, Uri uri) {
		String result;
		if((result = getUtmValueForKey(key, uri)) == null) {
			if((result = getWzrkValueForKey(key, uri)) == null) {
				return null;
			}
		}
		return result;
	}

	private static String getWzrkValueForKey(final String key, Uri uri) {
		return getValueForKey("wzrk_" + key, uri);
	}
	
	private static String getUtmValueForKey(final String key, Uri uri) {
		return getValueForKey("utm_" + key, uri);
	}

	/**
	 * An absent parameter makes getBytes throw a NullPointerException, which is caught here and
	 * returned as null. Values over 120 UTF-8 bytes are passed to Validator.fastTrim with a limit
	 * of 120.
	 */
	private static String getValueForKey(final String key, Uri uri) {
		String ret = null;
		try {
			ret = uri.getQueryParameter(key);
			if (ret.getBytes("UTF-8").length > 120) {
				ret = Validator.fastTrim(ret, 120);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return ret;
	}
}
