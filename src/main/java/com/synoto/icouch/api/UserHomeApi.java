/*
 * Pushes profile, feedback, social account and notification settings to the backend and reads back
 * a user's activity counts. Each method builds a GET URL from a user token and its arguments and
 * fetches it through Util.getResponse. The setters return true only when the reply parses as JSON
 * containing a "success" object. Most methods read the new-style token from the context,
 * setUserFeedback reads the old-style one and setFacebookCredentials takes the token as an
 * argument. Any failure is logged and reported as false or an empty list, never thrown.
 */
package com.synoto.icouch.api;

import android.content.Context;

import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeApi 
{
private static final String TAG = "UserHomeApi::";
	
	/**
	 * gender and age are appended as plain integers with no range check, so whatever the caller
	 * passes is sent.
	 */
	public static boolean setUserDemographic(Context context, int gender, int age)
	{
		boolean blnIsSet = false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenNew(context);
			
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=6"+ "&token=" + userToken + "&gender=" + gender + "&age=" + age;
			Log.i(TAG, "Set User Demographic URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.i(TAG, "Set User Demographic Response: " + strResponse);
			
			// A null or unparseable response, or one without a "success" object, throws here or on
			// the next lookup and is caught, which leaves the result false.
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	public static boolean setUserFeedback(Context context, String feedback)
	{
		boolean blnIsSet = false;
		String url, strResponse, userToken;
		
		try {
			
			// Uses the old-style token and the activity endpoint, and URL-encodes the free-text
			// feedback so that spaces and ampersands do not break the query.
			userToken 	= Util.getUserTokenOld(context);
			
			url = "https://backend.example/apps_api/activity.aspx?key=YOUR_API_KEY" + "&actid=7"+ "&token=" + userToken + "&feedback=" + Util.getURLEncodedString(feedback);
			Log.i(TAG, "Set Feedback URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Feedback Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	public static boolean updateUserName(Context context, String name)
	{
		boolean blnIsSet 	= false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenNew(context);
			
			// The name is URL-encoded because it is user text; the token is appended as is.
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=13"+ "&token=" + userToken + "&name=" + Util.getURLEncodedString(name);
			Log.e(TAG, "Set Name URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Set name Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	
	/**
	 * Returns a list of exactly three counts in the order MemeCount, AudioCount, ChatCount, so
	 * callers index it by position; on any failure the list is empty instead.
	 */
	public static ArrayList<Long> getUserActivityDetail(Context context)
	{
		String url, strResponse;
		ArrayList<Long> arrUserActDetail = new ArrayList<Long>();
		
		try {
			Util.getUserTokenNew(context);
			
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&token=" + Util.getUserTokenNew(context) + "&actid=24";
			Log.e(TAG, "User Activity URL: " + url.replace("token=" + Util.getUserTokenNew(context), "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "User Activity Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if(jsonArray != null)
				{
					// Only the first element of "data" is read; an empty array or a missing count
					// key throws and is caught, which leaves the list empty.
					JSONObject objUserActivity = jsonArray.getJSONObject(0);
					if(objUserActivity != null)
					{
						Long memeCount 	= objUserActivity.getLong("MemeCount");
						Long audioCount = objUserActivity.getLong("AudioCount");
						Long chatCount 	= objUserActivity.getLong("ChatCount");
						
						arrUserActDetail.clear();
						arrUserActDetail.add(memeCount);
						arrUserActDetail.add(audioCount);
						arrUserActDetail.add(chatCount);						
					}
				}
			}
			
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}	
		
		return arrUserActDetail;
	}
	
	/**
	 * Takes the token as an argument instead of reading it from a context; isAllowed is sent as
	 * the fa flag in the form produced by Util.getStrFromBool.
	 */
	public static boolean setFacebookCredentials(String userToken, String fbId, String fbAccessToken, boolean isAllowed)
	{
		boolean blnIsSet 	= false;
		String url, strResponse;
		
		try {
			
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=14"+ "&token=" + userToken + "&fbid=" + fbId + "&fbtoken=" + fbAccessToken + "&fa=" + Util.getStrFromBool(isAllowed);
			// Only the fbid is logged, so the user token and the Facebook access token in the URL
			// stay out of the log.
			Log.e(TAG, "Set Facebook Credentials for fbid: " + fbId);
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Set Facebook Credentials Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	public static boolean setTwitterCredentials(Context context, String twitterId, String twitterToken, String twitterStoken, boolean isAllowed)
	{
		boolean blnIsSet 	= false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenNew(context);
			
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=15"+ "&token=" + userToken + "&twid=" + twitterId + "&twtoken=" + twitterToken + "&twstoken=" + twitterStoken + "&tw=" + Util.getStrFromBool(isAllowed);
			// Only twid is logged, which keeps both Twitter tokens and the user token out of the
			// log.
			Log.i(TAG, "Set Twitter Credentials for twid: " + twitterId);
			strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Twitter Credentials Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	public static boolean setPushSettings(Context context, PushSettings pushSettings)
	{
		boolean blnIsSet 	= false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenNew(context);
			
			// Each of the three push flags is converted by Util.getStrFromBool and sent as iu, iq
			// and ia, taken from isUpdate, isQuiz and isAll in that order.
			url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=10"+ "&token=" + userToken + "&iu=" + Util.getStrFromBool(pushSettings.isUpdate()) + "&iq=" + Util.getStrFromBool(pushSettings.isQuiz()) + "&ia=" + Util.getStrFromBool(pushSettings.isAll());
			Log.i(TAG, "Set Push Settings URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Push Settings Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null)
			{
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null)
				{
					blnIsSet = true;
				}
			}
						
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
}
