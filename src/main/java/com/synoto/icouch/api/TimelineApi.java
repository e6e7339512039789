/*
 * Turns JSON responses from the timeline service into lists of FilterTimeline, Follower and
 * TimelineFeed beans. Each list parser reads the "data" array of the response and builds one bean
 * per element. parseGetTimelineFeeds hands each element to getTimelineFeedFromJson, which splits
 * packed fields on the "#$URL:" separator before building the feed. All methods are static and
 * keep no state, and none of them throws. When a list parser hits a JSON error it logs it and
 * returns what it had collected, while getTimelineFeedFromJson returns null.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.FilterTimeline;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineApi 
{
	private static final String TAG = "TimelineApi::";
	
	/**
	 * Returns an empty list, never null, when jsonRes is null or "data" has no elements; a missing
	 * "data" key makes getJSONArray throw, which is logged and also yields an empty list.
	 */
	public static ArrayList<FilterTimeline> parseTimelineFilters(JSONObject jsonRes)
	{
		FilterTimeline filter;
		JSONArray jsonArr;
		JSONObject json; 
		ArrayList<FilterTimeline> arrFilterTimeline = new ArrayList<FilterTimeline>();
		
		if(jsonRes != null)
		{
			try {
				jsonArr = jsonRes.getJSONArray("data");
				if((jsonArr != null) && (jsonArr.length() > 0))
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						json = jsonArr.getJSONObject(i);
						
						// Both Display and Value pass through getDisplayString, so the filter
						// value reaches the bean in the same converted form as its label.
						filter = new FilterTimeline(
								Util.getDisplayString(Util.getJsonString(json, "Display")), 
			    				Util.getDisplayString(Util.getJsonString(json, "Value")));
						if(filter != null)
							arrFilterTimeline.add(filter);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		
		Log.e(TAG, "Timeline Filters list size : " + arrFilterTimeline.size());
		return arrFilterTimeline;
	}
	
	/**
	 * Builds one Follower per element of "data"; a JSONException part way through stops the loop
	 * and returns the followers added so far.
	 */
	public static ArrayList<Follower> parseLikedByFeedList(JSONObject jsonRes)
	{
		Follower follower;
		JSONArray jsonArr;
		JSONObject jsonFollower;
		ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
		
		try {
			if(jsonRes != null)
			{
				jsonArr = jsonRes.getJSONArray("data");
				if((jsonArr != null) && (jsonArr.length() > 0))
				{
					follower	= new Follower();
					
					for(int i = 0; i < jsonArr.length(); i++)
					{	
						jsonFollower = jsonArr.getJSONObject(i);
						
						follower	= new Follower();
						
						follower.setUserName(Util.getDisplayString(Util.getJsonString(jsonFollower, "Name")));
						// The image name is the "Image" field with ".jpg" appended, and the same
						// raw "Image" value is stored as the user token.
						follower.setImage(Util.getJsonString(jsonFollower, "Image") + ".jpg");
						follower.setUserToken(Util.getJsonString(jsonFollower, "Image"));
						
						arrFollowers.add(follower);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e);
		}
		
		return arrFollowers;
	}
	
	/**
	 * A single bad element is skipped and the loop goes on, because getTimelineFeedFromJson
	 * catches its own errors and returns null, which is filtered out below.
	 */
	public static ArrayList<TimelineFeed> parseGetTimelineFeeds(JSONObject jsonRes)
	{
		JSONObject json;
		TimelineFeed feed;
		JSONArray jsonArr;
		ArrayList<TimelineFeed> arrFeedsLocal = new ArrayList<TimelineFeed>();
		
		if(jsonRes != null)
		{	
			try {
				jsonArr = jsonRes.getJSONArray("data");
				if((jsonArr != null) && (jsonArr.length() > 0))
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						json = jsonArr.getJSONObject(i);
						
						feed = getTimelineFeedFromJson(json);
						if(feed != null)
							arrFeedsLocal.add(feed);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		
		Log.e(TAG, "Timeline Feeds list size : " + arrFeedsLocal.size());
		return arrFeedsLocal;
	}
	
	/**
	 * Returns null when json is null or any exception is thrown while reading it, so callers must
	 * check the result.
	 */
	public static TimelineFeed getTimelineFeedFromJson(JSONObject json)
	{
		TimelineFeed feed = null;
		
		int adType;	
		String url, mediaPath, thumbImg, linkTitle, linkSubTitle, desc, strHeader;
		
		try {
			
			if(json != null)
			{
				// "Url" holds the media path and the thumbnail separated by "#$URL:"
				url			= Util.getValidString(Util.getJsonString(json, "Url"));
				mediaPath 	= "";
				thumbImg	= "";
				
				if(!Util.isEmptyString(url))
				{
					// For "a.mp4#$URL:b.jpg", mediaPath becomes "a.mp4" and thumbImg becomes
					// "b.jpg"; without the separator the whole value is the media path and
					// thumbImg stays empty.
					int index = url.indexOf("#$URL:");
					if(index != -1)
					{
						mediaPath = url.substring(0, index);
						thumbImg = url.substring(index + "#$URL:".length());
						
						if(Util.parseInt(Util.getJsonString(json, "FeedType")) == 4)
						{
							Log.e(TAG, "Media path: " + mediaPath);
							Log.e(TAG, "Thumbnail image: " + thumbImg);
						}
					}
					else
						mediaPath = url;
				}
				
				adType 		= 0;
				
				linkTitle 	= "";
				linkSubTitle= "";	
				int intFeedType	= Util.parseInt(Util.getJsonString(json, "FeedType"));
				strHeader	= Util.getDisplayString(Util.getJsonString(json, "Header"));
				desc	 	= Util.getDisplayString(Util.getJsonString(json, "Description"));
				
				// For feed type 5, Header is read as an integer adType, and only adType 3 splits
				// Description into link title and subtitle and then clears it, so such feeds carry
				// no description; other feed types leave adType 0, split Header instead and keep
				// Description unchanged.
				if(intFeedType == 5)
				{
					adType = Util.parseInt(strHeader);
					if(adType == 3)
					{
						if(!Util.isEmptyString(desc))
						{
							int index = desc.indexOf("#$URL:");
							if(index != -1)
							{
								linkTitle 	= desc.substring(0, index);
								linkSubTitle= desc.substring(index + "#$URL:".length());
							}
							else
								linkTitle = desc;
						}
						
						desc = "";
					}
				}
				else
				{
					if(!Util.isEmptyString(strHeader))
					{
						int index = strHeader.indexOf("#$URL:");
						if(index != -1)
						{
							linkTitle 	= strHeader.substring(0, index);
							linkSubTitle= strHeader.substring(index + "#$URL:".length());
						}
						else
							linkTitle = strHeader;
					}
				}
				
				feed	= new TimelineFeed(
								Util.getJsonString(json, "FeedId"), 
								intFeedType,
								Util.parseInt(Util.getJsonString(json, "MediaType")), 
								Util.getJsonString(json, "ProId"), 
								Util.getDisplayString(Util.getJsonString(json, "ProName")), 
								Util.getValidString(Util.getJsonString(json, "ProImage")), 
								linkTitle, 
								linkSubTitle,
								desc, 
								mediaPath, 
								thumbImg, 
								Util.getValidString(Util.getJsonString(json, "DateTime")), 
								Util.parseLong(Util.getJsonString(json, "Likes")), 
								Util.parseLong(Util.getJsonString(json, "Replies")), 
								Util.getBoolFromStr(Util.getJsonString(json, "IsLike")), 
								adType);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		
		return feed;
	}
}
