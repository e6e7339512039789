/*
 * Sends user account details to the signup and activity endpoints as GET query strings and reports
 * whether the server accepted them. setRegistrationID registers a device id either anonymously or
 * against the stored user token. In the anonymous case it saves the dummy tokens from the response
 * to shared preferences, and setUserLocation and setAppVersion fall back on them when no user
 * token exists. A setter counts a response as accepted only if it parses as JSON with a "success"
 * object; any failure is logged and becomes false or null.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import org.json.JSONObject;

public class UserDetailsApi 
{
	private static final String TAG = "UserDetailsApi::";
	
	/**
	 * Returns the raw response string, or null if building the URL or the request threw.
	 */
	public static String setRegistrationID(Context context, String registrationId)
	{
		String url, strResponse = null;
		String userToken, userDummyToken;
		SharedPreferences sharedPref;
		
		try {
			 sharedPref   = context.getSharedPreferences("QuadatorSharedPref", Context.MODE_PRIVATE);
			 
			 userToken 		= Util.getUserTokenNew(context);
			 url	= "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY";
			 
			 // The query depends on login state: with no user token the id is sent as deviceid
			 // with actid 21, otherwise the token is sent with actid 3 and the id as androidid.
			 if(Util.isEmptyString(userToken))
				 url += "&actid=21&deviceid=" + registrationId;
			 else
				 url += "&token=" + userToken + "&actid=3" + "&androidid=" + registrationId;
			 
			 // The token is replaced by asterisks before logging, so the logged URL does not carry
			 // it.
			 Log.e(TAG, "Set Registration ID URL: " + url.replace("token=" + userToken, "token=***"));
			 strResponse = Util.getResponse(url);
			 Log.e(TAG, "Set Registration ID Response: " + strResponse);
			 
			 // Without a user token the response carries a dummy token to store
			 if(Util.isEmptyString(userToken))
			 {
				 if(!Util.isEmptyString(strResponse))
				 {
					try {
						JSONObject jsonObj	= new JSONObject(strResponse);
						JSONObject jsonData	= jsonObj.getJSONObject("data");
						
						userDummyToken 	    = jsonData.getString("TokenNumber");
						String imgUrl 		= jsonData.getString("Image");
						
						// Both values are written in one commit, which stores them synchronously;
						// a missing TokenNumber or Image key throws before the editor is opened,
						// so nothing is stored in that case.
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("user_dummy_token_old", userDummyToken);
						editor.putString("user_dummy_token_new", Util.getUserTokenAsImage(imgUrl));
						editor.commit();
						
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				 }
			 }
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return strResponse;
	}
	
	public static boolean setUserLocation(Context context, String city, String country)
	{
		boolean blnIsSet = false;
		String url, strResponse, userToken;
		
		try {
			
			userToken	= Util.getUserTokenNew(context);
			// Falls back to the dummy token saved by setRegistrationID; if both are empty, no
			// request is made and false is returned.
			if(Util.isEmptyString(userToken))
				userToken = Util.getUserDummyTokenNew(context);
			
			if(!Util.isEmptyString(userToken))
			{
				url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=4"+ "&token=" + userToken + "&city=" + Util.getURLEncodedString(city) + "&country=" +  Util.getURLEncodedString(country);
				Log.i(TAG, "Set User Location URL: " + url.replace("token=" + userToken, "token=***"));
				strResponse = Util.getResponse(url);
				Log.i(TAG, "Set User Location Response: " + strResponse);
				
				// A null or non-JSON response makes the constructor throw, and getJSONObject
				// throws when "success" is absent or not an object, so both cases end in the catch
				// with false.
				JSONObject jsonObj = new JSONObject(strResponse);
				if(jsonObj != null)
				{
					JSONObject jsonSuccess = jsonObj.getJSONObject("success");
					if(jsonSuccess != null)
					{
						blnIsSet = true;
					}
				}
			}
			else 
				Log.e(TAG, "setUserLocation: User token is empty");			
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}

	
	public static boolean setAppVersion(Context context, String version)
	{
		boolean blnIsSet = false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken))
				userToken = Util.getUserDummyTokenNew(context);
			
			if(!Util.isEmptyString(userToken))
			{
				
				url = "https://backend.example/web_api/api_signup.aspx?key=YOUR_API_KEY" + "&actid=8"+ "&token=" + userToken + "&appversion=" + version;
				Log.i(TAG, "Set App Version URL: " + url.replace("token=" + userToken, "token=***"));
				strResponse = Util.getResponse(url);
				Log.i(TAG, "Set App Version Response: " + strResponse);
				
				JSONObject jsonObj = new JSONObject(strResponse);
				if(jsonObj != null)
				{
					JSONObject jsonSuccess = jsonObj.getJSONObject("success");
					if(jsonSuccess != null)
					{
						blnIsSet = true;
					}
				}
			}
			else 
				Log.e(TAG, "setAppVersion: User token is empty");			
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return blnIsSet;
	}
	
	/**
	 * Unlike the other setters, this reads the old-style user token, targets the activity endpoint
	 * and sends the request even when that token is empty.
	 */
	public static boolean setColorCode(Context context, String projectId, String colorCode, String resourceId)
	{
		boolean blnIsSet = false;
		String url, strResponse, userToken;
		
		try {
			
			userToken 	= Util.getUserTokenOld(context);
			
			url = "https://backend.example/apps_api/activity.aspx?key=YOUR_API_KEY" + "&actid=3"+ "&token=" + userToken + "&scheduleid=" + projectId + "&color=" + colorCode;
			Log.i(TAG, "Set Color URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Color Response: " + strResponse);
			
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
