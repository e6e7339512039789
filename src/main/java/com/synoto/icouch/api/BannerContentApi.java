/*
 * Turns JSON responses into BannerContent and AdUnit beans. parseBannerContentData and
 * parseBannerContentList both read the "brand" array and pass elements to
 * getBannerContentFromJson. The first keeps only the first element; the second keeps every element
 * that comes back non-null. Every field is read through Util helpers before it reaches the bean
 * constructor: numeric fields are parsed from strings, and text fields go through the display or
 * validity helpers. Failures are logged under TAG rather than thrown, so callers see null, an
 * empty list or a partial list.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.AdUnit;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerContentApi {
	private static final String TAG = "BannerContentApi::";
	
	public static BannerContent parseBannerContentData(JSONObject jsonRes) {
		BannerContent bannerContent = null;
		try {
			if(jsonRes!=null) {
				// getJSONArray throws when "brand" is absent, so such a response ends in the catch
				// and the method returns null.
				JSONArray jsonArr = jsonRes.getJSONArray("brand");
				if(jsonArr!=null && jsonArr.length()>0) {
					// Only the first element is used and any further banners are ignored;
					// parseBannerContentList returns them all.
					JSONObject json = jsonArr.getJSONObject(0);
					bannerContent = getBannerContentFromJson(json);
				}
			}
		} catch(JSONException e) {
			Log.e(TAG,e);
		}
		Log.e(TAG,"Banner Content Object : "+bannerContent);
		return bannerContent;
	}

	public static ArrayList<BannerContent> parseBannerContentList(JSONObject jsonRes) {
		// The list is created before the try, so the method never returns null. If an element is
		// not an object, the banners added before it are kept and the rest are skipped.
		ArrayList<BannerContent> arrBannerContent = new ArrayList<BannerContent>();
		try {
			if(jsonRes!=null) {
				JSONArray jsonArr = jsonRes.getJSONArray("brand");
				if(jsonArr!=null && jsonArr.length()>0) {
					for(int i=0;i<jsonArr.length();i++) {
						BannerContent bannerContent = getBannerContentFromJson(jsonArr.getJSONObject(i));
						if(bannerContent!=null) {
							arrBannerContent.add(bannerContent);
						}
					}
				}
			}
		} catch(JSONException e) {
			Log.e(TAG,e);
		}
		Log.e(TAG,"Banner Content list size : "+arrBannerContent.size());
		return arrBannerContent;
	}

	public static BannerContent getBannerContentFromJson(JSONObject json) {
		BannerContent bannerContent = null;
		try {
			if(json!=null) {
				// Any exception from the helpers is caught, not only JSONException, so one
				// malformed element yields null here instead of ending a list parse.
				bannerContent = new BannerContent(
						Util.getJsonString(json, "AdId"),
						Util.getJsonString(json, "ProId"),
						Util.getDisplayString(Util.getJsonString(json, "Title")),
						Util.getValidString(Util.getJsonString(json, "TitleImage")),
						Util.parseInt(Util.getJsonString(json, "TitleType")),
						Util.getValidString(Util.getJsonString(json, "TitleAction")),
						Util.getDisplayString(Util.getJsonString(json, "Footer")),
						Util.getValidString(Util.getJsonString(json, "FooterImage")),
						Util.parseInt(Util.getJsonString(json, "FooterType")),
						Util.getValidString(Util.getJsonString(json, "FooterAction")),
						Util.parseInt(Util.getJsonString(json, "FooterPosition")),
						Util.getBoolFromStr(Util.getJsonString(json, "IsLike")),
						Util.getDisplayString(Util.getJsonString(json, "PageHeader")),
						Util.getDisplayString(Util.getJsonString(json, "PageTitle")),
						Util.getValidString(Util.getJsonString(json, "PageImage")));
			}
		} catch(Exception e) {
			Log.e(TAG,e);
		}
		return bannerContent;
	}

	public static AdUnit getAdUnitFromJson(JSONObject json) {
		AdUnit adUnit = null;
		try {
			if(json!=null) {
				// A RepeatOn of 3 gives a repeatAfter of 3 and an isRepeat of true; 0 or below
				// leaves isRepeat false. The flag is always derived from the count rather than
				// read from the JSON.
				int repeatAfter = Util.parseInt(Util.getJsonString(json, "RepeatOn"));
				boolean isRepeat = false;
				if(repeatAfter > 0) { isRepeat = true; }
				adUnit = new AdUnit(
						Util.getJsonString(json, "AutoId"),
						Util.getValidString(Util.getJsonString(json, "AdUnit")),
						Util.parseInt(Util.getJsonString(json, "AdFrom")),
						Util.getValidString(Util.getJsonString(json, "Size")),
						Util.parseInt(Util.getJsonString(json, "IsStart")),
						repeatAfter,
						isRepeat
						);
			}
		} catch(Exception e) {
			Log.e(TAG,e);
		}
		return adUnit;
	}

}
