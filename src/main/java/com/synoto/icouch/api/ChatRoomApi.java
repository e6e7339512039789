/*
 * Wraps the chat-room server's HTTP endpoints as static calls that each build a query-string URL,
 * send it with Util.getResponse and turn the JSON reply into beans or a success flag. Most calls
 * first get a user token from Util, fall back to "-1" or a dummy token when it is empty, and mask
 * that token before logging the URL. Message parsing is centralised in getMessageFromJson, which
 * the list, reply, mention and send calls all reuse. No state is shared between calls and no call
 * order is needed; every failure is logged and turned into an empty list, null, zero or false
 * instead of being thrown.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.RoomQuiz;
import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.util.HttpFileUpload;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomApi {
	/**
	 * Log prefix used by every call below, so all of this class's request and response lines can
	 * be filtered together.
	 */
	private static final String TAG = "ChatRoomApi::";
	
	/**
	 * Fetches the stickers for one program schedule using the token from Util.getUserTokenNew,
	 * with no "-1" fallback here. Each element of the "sticker" array becomes a Sticker built from
	 * its Id, its display-formatted Message and its Image. The inner try means a bad element ends
	 * the loop but keeps the stickers already added. For example, if three elements parse and the
	 * fourth is not an object, three stickers come back. A reply that is not JSON gives an empty
	 * list.
	 */
	public static List<Sticker> getStickersFromServer(Context context, String progId, String scheduleId) {
		List<Sticker> arrStickers = new ArrayList<Sticker>();
		try {
			String userToken = Util.getUserTokenNew(context);
			String url = "https://api.chatroom.example/web_api/api_program.aspx?key=YOUR_API_KEY" + 
					"&actid=9" + "&token=" + userToken + "&proid=" + progId + "&scheduleid=" + scheduleId;
			// The URL is logged with the token replaced by "token=***", so the real token never
			// reaches the log through this line.
			Log.e(TAG, "Get Stickers URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Stickers Response: " + strResponse);
			
			// The org.json constructor throws on a body that is not a JSON object, and that lands
			// in the outer catch with the list still empty.
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				try {
					// get the sticker objects
					JSONArray arrJsonSticker = jsonObj.getJSONArray("sticker");
					if(arrJsonSticker != null && arrJsonSticker.length() > 0) {
						for (int i = 0; i < arrJsonSticker.length() ; i++) {
							JSONObject jsonSticker = arrJsonSticker.getJSONObject(i);
							if(jsonSticker != null) {
								Sticker sticker = new Sticker(
										Util.getJsonString(jsonSticker, "Id"),
										Util.getDisplayString(Util.getJsonString(jsonSticker, "Message")),
										Util.getJsonString(jsonSticker, "Image"));
								arrStickers.add(sticker);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		Log.e(TAG, "stickers list size: " + arrStickers.size());
		return arrStickers;
	}
	
	/**
	 * Asks for the chat count after a given feed in a schedule; the caller passes the token
	 * directly instead of having it read from the context. The reply must hold a "data" object
	 * whose "chat count" string Util.parseLong converts. Every failure, from the request to a
	 * missing key, returns 0, so callers cannot tell a failed lookup from a real zero.
	 */
	public static long getMoreChatCount(String userToken, String scheduleId, String feedId) {
		long count = 0;
		try {
			// An empty token is sent as "-1", so the request still goes out without a signed-in
			// user.
			if(Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			String url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=12&scheduleid=" + scheduleId + "&feedid=" + feedId;
			Log.e(TAG, "Get MoreChatCount URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get MoreChatCount Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				JSONObject data = jsonObj.getJSONObject("data");
				count = Util.parseLong(data.getString("chat count"));
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return count;
	}
	
	/**
	 * Posts a mention for a feed in a schedule and returns the raw response body, or null if
	 * building or sending the request threw. The user name and mention text are URL-encoded
	 * because they are free text. The schedule and feed IDs are appended as they are.
	 */
	public static String setMentions(Context context, String userName, String strMention,
			String scheduleId, String feedId) {
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenOld(context);
			String url = "https://api.chatroom.example/mobile_api/feeds.aspx?key=YOUR_API_KEY" 
					+ "&actid=11" + "&token=" + userToken + "&username=" + Util.getURLEncodedString(userName) 
					+ "&mention=" + Util.getURLEncodedString(strMention) 
					+ "&scheduleid=" + scheduleId + "&feedid=" + feedId;
			Log.e(TAG, "Set Mentions URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Set Mentions Response: " + strResponse);
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	/**
	 * Uploads an image with two caption lines to a feed. The file at imgPath is decoded to a
	 * Bitmap, re-encoded in memory as JPEG at quality 100, and streamed through
	 * HttpFileUpload.Send_Now. The method returns whatever Send_Now reports. Any exception during
	 * decode, encode or upload is logged and reported as false, so false covers both a refused
	 * upload and a local failure.
	 */
	public static boolean sendMeme(Context context, String scheduleId, String feedId, 
			String imgPath, String imgName, String extension, String memeText1, String memeText2) {
		try {
			String userToken = Util.getUserTokenOld(context);
			Bitmap bitmap = Util.getBitmapFromFilePath(imgPath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			// Holding the whole encoded image in a byte array lets it be handed to the uploader as
			// a plain InputStream without a temporary file.
			byte[] bitmapdata = bos.toByteArray();
			InputStream fstrm = new ByteArrayInputStream(bitmapdata);

			// The original file name and both caption lines are URL-encoded; the extension,
			// schedule ID and feed ID are inserted as given.
			String url = "https://api.chatroom.example/mobile_api/imageupload.aspx?key=YOUR_API_KEY" + 
					"&token=" + userToken + "&actid=5&image=-1&extenstion=" + extension +
					"&scheduleid=" + scheduleId + "&feedid=" + feedId + "&originalname=" + Util.getURLEncodedString(imgName) + 
					"&text1=" + Util.getURLEncodedString(memeText1) + "&text2=" + Util.getURLEncodedString(memeText2);

			Log.e(TAG, "Upload voice file url: " + url.replace("token=" + userToken, "token=***"));

			HttpFileUpload hfu = new HttpFileUpload(url, imgName, imgName, "");
			boolean sent = hfu.Send_Now(fstrm);

			Log.e(TAG, "file uploading finished");
			return sent;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}
	
	/**
	 * Turns an already-fetched reply into messages, for callers that made the request themselves.
	 * Every parsed message is stamped with the caller's schedule and program IDs, replacing any
	 * schedule ID read from the JSON. Elements that getMessageFromJson cannot parse come back as
	 * null and are skipped. A null reply or a missing "data" array gives an empty list. A
	 * JSONException, such as a non-object element, stops the loop but keeps what was already
	 * added.
	 */
	public static ArrayList<Message> parseGetChats(JSONObject jsonRes, String scheduleId, String progId) {
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		if(jsonRes != null) {
			try {
				JSONArray jsonArr = jsonRes.getJSONArray("data");
				if(jsonArr != null && jsonArr.length() > 0) {
					for (int j = 0; j < jsonArr.length(); j++) {
						JSONObject jsonMsg = jsonArr.getJSONObject(j);
						
						Message msg = getMessageFromJson(jsonMsg);
						if(msg != null) {
							msg.setScheduleId(scheduleId);
							msg.setProgId(progId);
							arrMessages.add(msg);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		Log.e(TAG, "Chats list size : " + arrMessages.size());
		return arrMessages;
	}
	
	/**
	 * Builds one Message from a server object and derives msgType and userType from "MediaType".
	 * For example, 103 gives msgType 103 and userType 2. 105 gives msgType 105, and userType also
	 * becomes 105. Any other value gives msgType 2 when MediaUrl is non-empty and 1 when it is
	 * not, with a positive value reused as userType. So MediaType "4" with an empty MediaUrl gives
	 * msgType 1 and userType 4, while "0" keeps userType 1. Returns null if jsonMsg is null or a
	 * required key is missing.
	 */
	public static Message getMessageFromJson(JSONObject jsonMsg) {
		Message msg = null;
		if(jsonMsg != null) {
			try {
				int mediaType = Util.parseInt(jsonMsg.getString("MediaType"));
				String userImage = Util.getJsonString(jsonMsg, "Image");
				
				// Both types start at 1, and that value is kept when MediaType is zero or negative
				// and MediaUrl is empty.
				int msgType = 1;
				int userType = 1;
				// Only the 103 branch clears this flag, so that branch alone keeps its fixed
				// userType of 2 instead of taking the media type.
				boolean isChangeUserType = true;
				if(mediaType == 103) {
					msgType = 103;
					userType = 2;
					isChangeUserType = false;
				} else if(mediaType == 105) {
					msgType = 105;
				} else {
					// getString throws when MediaUrl is absent, so a message without that key
					// fails here and the method returns null.
					if(!Util.isEmptyString(jsonMsg.getString("MediaUrl"))) {
						msgType = 2;
					}
				}
				
				// other positive media types are taken as the user type
				if(mediaType > 0 && isChangeUserType) {
					userType = mediaType;
				}
				
				// ScheduleId is optional: when it is missing, the inner catch leaves it as an
				// empty string instead of dropping the whole message. Callers such as getMentions
				// then fill it from their own argument.
				String scheduleId = "";
				try {
					scheduleId = jsonMsg.getString("ScheduleId");
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				
				// All keys read with getString (FeedId, Name, Message, DateTime, MediaUrl,
				// LikeCount, IsLike, Me, IsSpam, IsFlag) are required; a missing one throws before
				// msg is assigned, so null is returned. Image and ReplyCount go through
				// Util.getJsonString instead of getString. Name and Message pass through
				// Util.getDisplayString before they are stored.
				msg = new Message(scheduleId,
						jsonMsg.getString("FeedId"), msgType, Util.getDisplayString(jsonMsg.getString("Name")), userImage,
						Util.getDisplayString(jsonMsg.getString("Message")), jsonMsg.getString("DateTime"),
						jsonMsg.getString("MediaUrl"), Util.parseLong(jsonMsg.getString("LikeCount")), Util.parseLong(Util.getJsonString(jsonMsg, "ReplyCount")), 
						Util.getBoolFromStr(jsonMsg.getString("IsLike")), Util.getBoolFromStr(jsonMsg.getString("Me")), 
						Util.getBoolFromStr(jsonMsg.getString("IsSpam")), userType, Util.parseInt(jsonMsg.getString("IsFlag")));
				
				// media url of type 103 holds the media path and the thumbnail, split by "#$URL:"
				if(msgType == 103) {
					String url = msg.getMediaPath();
					if (!Util.isEmptyString(url)) {
						// For example, "a.mp4#$URL:t.jpg" splits at index 5 into media path
						// "a.mp4" and thumbnail "t.jpg", because the marker is six characters
						// long. Without the marker the path stays whole and no thumbnail is set.
						int index = url.indexOf("#$URL:");
						if (index != -1) {
							String mediaPath = url.substring(0, index);
							String thumbnail = url.substring(index + "#$URL:".length());

							msg.setMediaPath(mediaPath);
							msg.setThumbnail(thumbnail);
						}
					}
				}
			} catch(Exception e) {
				Log.e(TAG, e);
			}
		}
		return msg;
	}
	
	/** Retrieve chat/qa messages from server
	 * @param context
	 * @param progId
	 * @param scheduleId
	 * @param listType
	 * @param offset
	 * @param pageSize
	 * @return array of chat messages
	 */
	public static ArrayList<Message> getMessages(Context context, String progId,
			String scheduleId, int listType, long offset, int pageSize) {
		// The list type is sent as the actid, so one method serves several chat lists that share
		// the same reply shape. Offset and page size go to the server unchecked.
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		try {
			String userToken = Util.getUserTokenOld(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			
			String url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY" + 
					"&token=" + userToken +	"&actid=" + listType + "&scheduleid=" + scheduleId +
					"&offset=" + offset	+ "&pagesize=" + pageSize;
			Log.e(TAG, "Get Messages " + listType + " URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Messages " + listType + " Response: " + strResponse);
			
			// An empty body skips parsing and returns the empty list instead of letting the JSON
			// constructor fail.
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null) {
					// get the messages array
					JSONArray jsonArrMessages = jsonData.getJSONArray("data");
					if(jsonArrMessages != null && jsonArrMessages.length() > 0) {
						for (int i = 0; i < jsonArrMessages.length() ; i++) {
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(i);
							Message msg = getMessageFromJson(jsonMsg);
							if(msg != null) {
								// As in parseGetChats, each message takes the caller's schedule
								// and program IDs, overriding whatever the server sent.
								msg.setScheduleId(scheduleId);
								msg.setProgId(progId);
								arrMessages.add(msg);
							}
						}
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrMessages;
	}
	
	/******* Retrieve mentions from server **********/
	public static ArrayList<Message> getMentions(Context context, String scheduleId, String userName, long offset, int pageSize) {
		// Fetches the messages that mention userName in a schedule, one page at a time. Unlike
		// getMessages, the program ID is never set, and the schedule ID is only filled in when the
		// server's value is missing.
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		try {
			String userToken = Util.getUserTokenOld(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			// The actid is fixed at 10 here, and the user name is URL-encoded since it is free
			// text.
			String url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY" + 
					"&token=" + userToken +	"&actid=" + 10 + "&scheduleid=" + scheduleId +
					"&username=" + Util.getURLEncodedString(userName) + "&offset=" + offset + "&pagesize=" + pageSize;
			
			Log.e(TAG, "Get Menstions URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Menstions Response: " + strResponse);
			
			if (!Util.isEmptyString(strResponse)) {
				JSONObject response = new JSONObject(strResponse);
				// The inner try keeps messages parsed before a bad element, so a malformed entry
				// mid-page returns a partial list.
				try {
					JSONArray jsonArrMessages = response.getJSONArray("data");
					if(jsonArrMessages != null && jsonArrMessages.length() > 0) {
						for (int i = 0; i < jsonArrMessages.length() ; i++) {
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(i);
							Message msg = getMessageFromJson(jsonMsg);
							if(msg != null) {
								// A server schedule ID that is empty or "0" counts as absent and
								// is replaced with the requested one, while a real ID such as "57"
								// is kept. This lets mentions from other schedules keep their own
								// ID.
								if(Util.isEmptyString(msg.getScheduleId()) || msg.getScheduleId().equalsIgnoreCase("0")) {
									msg.setScheduleId(scheduleId);
								}
								arrMessages.add(msg);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrMessages;
	}
	
	/*********** Retrieve list of followers of a program from server **************/
	public static ArrayList<Follower> getFollowersByProgram(Context context, String progId, long offset, int pageSize) {
		// Lists the followers of a program page by page, reading the token with
		// Util.getUserTokenNew and falling back to "-1". Each "data" element gives a Follower with
		// its display-formatted Name, Image and TokenNumber. A non-object element throws inside
		// the inner try, which ends the loop and keeps the followers already added.
		ArrayList<Follower> arrFollowers = new ArrayList<Follower> ();
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			// The storeid value is fixed in the request; only the program ID, offset and page size
			// vary per call.
			String url = "https://api.chatroom.example/web_api/api_program.aspx?key=YOUR_API_KEY" + 
					"&actid=5" + "&token=" + userToken + "&storeid=25" + "&proid=" + progId
					+ "&offset=" + offset + "&pagesize=" + pageSize;
			Log.e(TAG, "Get FollowersByProgram URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get FollowersByProgram Response: " + strResponse);
			
			if(!Util.isEmptyString(strResponse)) {
				JSONObject jsonRes = new JSONObject(strResponse);
				if(jsonRes != null) {
					try {
						// data node
						JSONArray jsonArrFollowers = jsonRes.getJSONArray("data");
						if(jsonArrFollowers.length() > 0) {
							for (int i = 0; i < jsonArrFollowers.length(); i++) {
								JSONObject jsonFollower = jsonArrFollowers.getJSONObject(i);
								Follower follower = new Follower();
								follower.setUserName(Util.getDisplayString(Util.getJsonString(jsonFollower, "Name")));
								follower.setImage(Util.getJsonString(jsonFollower, "Image"));
								follower.setUserToken(Util.getJsonString(jsonFollower, "TokenNumber"));
								arrFollowers.add(follower);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrFollowers;
	}
	
	public static ArrayList<Message> getMessageReplies(Context context, String scheduleId, 
			String msgId, long offset, int pageSize) {
		// Fetches one page of replies to the message msgId, with actid 4 and the message ID sent
		// as feedid. Schedule IDs are filled in the same way as in getMentions, only when they are
		// empty or "0". Replies get no program ID here.
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		try {
			String userToken = Util.getUserTokenOld(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			String url = "https://api.chatroom.example/web_api/api_chats.aspx?key=YOUR_API_KEY" + 
					"&token=" + userToken + "&actid=4" + "&scheduleid=" + scheduleId + "&feedid=" + msgId
					+ "&offset=" + offset + "&pagesize=" + pageSize;

			Log.e(TAG, "Get MessageReplies URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get MessageReplies Response: " + strResponse);
			
			if (!Util.isEmptyString(strResponse)) {
				JSONObject response = new JSONObject(strResponse);
				try {
					JSONArray jsonArrMessages = response.getJSONArray("data");
					if(jsonArrMessages != null && jsonArrMessages.length() > 0) {
						for (int i = 0; i < jsonArrMessages.length() ; i++) {
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(i);
							Message msg = getMessageFromJson(jsonMsg);
							if(msg != null) {
								if(Util.isEmptyString(msg.getScheduleId()) || msg.getScheduleId().equalsIgnoreCase("0")) {
									msg.setScheduleId(scheduleId);
								}
								arrMessages.add(msg);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrMessages;
	}
	
	public static ArrayList<Follower> parseLikedByChatList(JSONObject jsonRes) {
		// Parses a reply listing who liked a chat into Followers, field for field like
		// getFollowersByProgram. A null reply, a missing "data" array or a non-object element ends
		// parsing. Followers built before that point are still returned.
		ArrayList<Follower> arrFollowers = new ArrayList<>();
		try {
			if(jsonRes != null) {
				// data node
				JSONArray jsonArr = jsonRes.getJSONArray("data");
				if(jsonArr != null && jsonArr.length() > 0) {
					Follower follower = new Follower();
					for (int j = 0; j < jsonArr.length(); j++) {
						JSONObject jsonFollower = jsonArr.getJSONObject(j);
						
						// A fresh Follower per element matters because the list holds references;
						// reusing one instance would leave every entry equal to the last one.
						follower = new Follower();
						follower.setUserName(Util.getDisplayString(Util.getJsonString(jsonFollower, "Name")));
						follower.setImage(Util.getJsonString(jsonFollower, "Image"));
						follower.setUserToken(Util.getJsonString(jsonFollower, "TokenNumber"));
						arrFollowers.add(follower);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e);
		}
		return arrFollowers;
	}
	
	/******* Send message to server *******/
	public static Message sendMessage(Context context, String scheduleId, Message msg, int feedType, int settingType) {
		// Posts a chat message and returns the server's stored copy, parsed by getMessageFromJson
		// from the first "data" element. It returns null when msg is null, the request fails or
		// the reply has no elements. Only the first element is read even if more come back.
		Message msgResult = null;
		if(msg != null) {
			try {
				String userToken = Util.getUserTokenOld(context);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
				// A setting type of 0 is sent as ispost=2, and every other value is passed
				// through; so 0 becomes 2 while 1 stays 1.
				int ispost = settingType;
				if (settingType == 0) {
					ispost = 2;
				}

				String url = "https://api.chatroom.example/mobile_api/feeds.aspx?key=YOUR_API_KEY" + "&token="
						+ userToken + "&actid=4&scheduleid=" + scheduleId + "&message=" + Util.getURLEncodedString(msg.getMessage())
						+ "&ispost=" + ispost + "&type=" + feedType;

				// The feedid parameter is only added when the message already has an ID, so
				// messages without one are sent without it.
				if (!Util.isEmptyString(msg.getId())) {
					url += "&feedid=" + msg.getId();
				}

				Log.e(TAG, "Send Message URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Send Message Response: " + strResponse);

				if (!Util.isEmptyString(strResponse)) {
					JSONObject jsonData = new JSONObject(strResponse);
					if (jsonData != null) {
						// get the messages array
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if (jsonArrMessages != null) {
							if (jsonArrMessages.length() > 0) {
								JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
								msgResult = getMessageFromJson(jsonMsg);
							}
						}
					}
				}
			} catch(IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return msgResult;
	}
	
	/******* Send message to server *******/
	public static String sendMessageNew(Context context, String scheduleId, Message msg, int feedType, int settingType) {
		// Sends the same request as sendMessage. It returns the first "data" element as a raw JSON
		// string instead of a Message, leaving parsing to the caller. The result is null on any
		// failure or an empty reply.
		String strResult = null;
		if(msg != null) {
			try {
				String userToken = Util.getUserTokenOld(context);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
				int ispost = settingType;
				if (settingType == 0) {
					ispost = 2;
				}

				String url = "https://api.chatroom.example/mobile_api/feeds.aspx?key=YOUR_API_KEY" + "&token="
						+ userToken + "&actid=4&scheduleid=" + scheduleId + "&message=" + Util.getURLEncodedString(msg.getMessage())
						+ "&ispost=" + ispost + "&type=" + feedType;

				if (!Util.isEmptyString(msg.getId())) {
					url += "&feedid=" + msg.getId();
				}

				Log.e(TAG, "Send Message URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Send Message Response: " + strResponse);

				if (!Util.isEmptyString(strResponse)) {
					JSONObject jsonData = new JSONObject(strResponse);
					if (jsonData != null) {
						// get the messages array
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if (jsonArrMessages != null) {
							if (jsonArrMessages.length() > 0) {
								JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
								strResult = jsonMsg.toString();
							}
						}
					}
				}
			} catch(IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return strResult;
	}
	
	public static String sendSticker(Context context, String scheduleId, String stickerImage, String message, int settingType) {
		// Posts a sticker with optional text. An empty stickerImage sends nothing and returns
		// null. Otherwise it returns the first "data" element as a JSON string. The ispost mapping
		// is the same as in sendMessage, with 0 sent as 2. This method logs at info level rather
		// than error level.
		String strResult = null;
		try {
			if(!Util.isEmptyString(stickerImage)) {
				String userToken = Util.getUserTokenOld(context);
				if(Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
				int ispost = settingType;
				if(settingType == 0) {
					ispost = 2;
				}
				// Only the message text is URL-encoded; the sticker image value is appended as
				// given.
				String url = "https://api.chatroom.example/mobile_api/feeds.aspx?key=YOUR_API_KEY" + 
						"&token=" + userToken + "&actid=9&scheduleid=" + scheduleId + "&sticimage=" + stickerImage +
						 "&message=" + Util.getURLEncodedString(message) + "&ispost=" + ispost;
				
				Log.i(TAG, "Send Sticker URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.i(TAG, "Send Sticker Response: " + strResponse);
				
				if(!Util.isEmptyString(strResponse)) {
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null) {
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if(jsonArrMessages != null) {
							if(jsonArrMessages.length() > 0) {
								JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
								strResult = jsonMsg.toString();
							}
						}
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResult;
	}
	
	// to delete message
	public static boolean deleteMessage(Context context, String scheduleId, String msgId) {
		// Deletes a message and reports success only when the reply contains a "success" object.
		// The token from Util.getUserTokenOld is sent without the "-1" fallback the read calls
		// use.
		boolean result = false;
		try {
			String userToken = Util.getUserTokenOld(context);
			String url = "https://api.chatroom.example/mobile_api/feeds.aspx?key=YOUR_API_KEY" 
					+ "&actid=5" + "&token=" + userToken + "&scheduleid=" + scheduleId + "&feedid=" + msgId ;
			Log.e(TAG, "Delete Chat URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Delete Chat Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				// getJSONObject throws when "success" is missing or is not an object, so an error
				// reply falls into the catch and the result stays false.
				JSONObject jsonSuccess =  jsonObj.getJSONObject("success");
				if(jsonSuccess != null) {
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * Sends a like value for a message and returns the raw response body, or null if the request
	 * threw. The caller's likeValue is sent unchanged, so its meaning is decided by the caller.
	 */
	public static String setLike(Context context, String scheduleId, String msgId, String likeValue) {
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenOld(context);
			String url = "https://api.chatroom.example/mobile_api/activity.aspx?key=YOUR_API_KEY" + "&actid=" + 5 + "&token=" + userToken
					+ "&feedId=" + msgId + "&scheduleid=" + scheduleId + "&like=" + likeValue;
			Log.e(TAG, "Submit Like URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit Like Response: " + strResponse);
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	/**
	 * Records a check-in or check-out for a schedule, with the boolean converted by
	 * Util.getStrFromBool, and returns the raw response body or null.
	 */
	public static String submitCheckIn(Context context, String scheduleId, boolean checkIn) {
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenOld(context);
			String url = "https://api.chatroom.example/mobile_api/activity.aspx?key=YOUR_API_KEY" + "&actid=2" + "&token=" + userToken +
						 "&scheduleid=" + scheduleId + "&checkin=" + Util.getStrFromBool(checkIn);
			Log.e(TAG, "Submit CheckIn URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit CheckIn Response: " + strResponse);
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	/**
	 * Same request as submitCheckIn, but it tolerates a visitor without a signed-in token. It
	 * tries the old user token, then the dummy old token, then "-1", so the request always carries
	 * some token value.
	 */
	public static String submitCheckInAppHome(Context context, String scheduleId, boolean checkIn) {
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenOld(context);
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenOld(context);
				if(Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.chatroom.example/mobile_api/activity.aspx?key=YOUR_API_KEY" + 
					"&actid=2" + "&token=" + userToken +
						 "&scheduleid=" + scheduleId + "&checkin=" + Util.getStrFromBool(checkIn);
			Log.e(TAG, "Submit CheckIn URL: " + url.replace("token=" + userToken, "token=***"));
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit CheckIn Response: " + strResponse);
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	/**
	 * Logs one of the numbered user actions and returns true only when the reply has a "success"
	 * object. The action type decides which IDs go into the request. Types 3, 4, 5 and 19 send the
	 * schedule ID as updateid, and 11 to 17, 23, 24 and 33 send updateId alone. Types 10, 18, 20
	 * and 32 send fixed values, and the rest send both updateId and scheduleId.
	 */
	public static boolean submitUserAction(String userToken, String scheduleId, String updateId, int actionType) {
		boolean result = false;
		try {
			String url = "https://api.chatroom.example/mobile_api/activity.aspx?key=YOUR_API_KEY" + "&actid=8" 
					+ "&token=" + userToken;
			// Any action type outside 1 to 33 adds no type or updateid parameters at all, yet the
			// request is still sent with just the token and actid.
			if(actionType == 1) {
				url += "&type=1&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 2) {
				url += "&type=2&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 3) {
				url += "&type=3&updateid=" + scheduleId;
			} else if(actionType == 4) {
				url += "&type=4&updateid=" + scheduleId;
			} else if(actionType == 5) {
				url += "&type=5&updateid=" + scheduleId;
			} else if(actionType == 6) {
				url += "&type=6&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 7) {
				url += "&type=7&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 8) {
				url += "&type=8&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 9) {
				url += "&type=9&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 10) {
				url += "&type=10&updateid=-1";
			} else if(actionType == 11) {
				url += "&type=11&updateid=" + updateId;
			} else if(actionType == 12) {
				url += "&type=12&updateid=" + updateId;
			} else if(actionType == 13) {
				url += "&type=13&updateid=" + updateId;
			} else if(actionType == 14) {
				url += "&type=14&updateid=" + updateId;
			} else if(actionType == 15) {
				url += "&type=15&updateid=" + updateId;
			} else if(actionType == 16) {
				url += "&type=16&updateid=" + updateId;
			} else if(actionType == 17) {
				url += "&type=17&updateid=" + updateId;
			} else if(actionType == 18) {
				url += "&type=18&updateid=-1";
			} else if(actionType == 19) {
				url += "&type=19&updateid=" + scheduleId;
			} else if(actionType == 20) {
				url += "&type=20&updateid=-1";
			} else if(actionType == 21) {
				url += "&type=21&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 22) {
				url += "&type=22&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 23) {
				url += "&type=23&updateid=" + updateId;
			} else if(actionType == 24) {
				url += "&type=24&updateid=" + updateId;
			} else if(actionType == 25) {
				url += "&type=25&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 26) {
				url += "&type=26&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 27) {
				url += "&type=27&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 28) {
				url += "&type=28&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 29) {
				url += "&type=29&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 30) {
				url += "&type=30&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 31) {
				url += "&type=31&updateid=" + updateId + "&scheduleid=" + scheduleId;
			} else if(actionType == 32) {
				url += "&type=32&updateid=25";
			} else if(actionType == 33) {
				url += "&type=33&updateid=" + updateId;
			}
			Log.e(TAG, "Set User Action URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Set User Action Response: " + strResponse);
			
			// As in deleteMessage, a reply without a "success" object throws and leaves the result
			// false.
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				JSONObject jsonSuccess =  jsonObj.getJSONObject("success");
				if(jsonSuccess != null) {
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	// get team quiz data
	public static RoomQuiz getRoomQuizData(Context context, String progId, String scheduleId) {
		// Fetches the team quiz for a schedule. It builds a RoomQuiz from the "team" object's
		// Message, Team1, Team2, Code1 and Code2, all display-formatted. The caller's progId is
		// stored on the result but is not sent in the request. A missing key or a missing "team"
		// object is caught by the inner try and returns null.
		RoomQuiz roomQuiz = null;
		try {
			String userToken = Util.getUserTokenOld(context);
			if(Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			String url = "https://api.chatroom.example/mobile_api/detail_program.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=1" + "&scheduleid=" + scheduleId;
			
			Log.e(TAG, "Get RoomQuiz URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get RoomQuiz Response: " + strResponse);
			
			if(!Util.isEmptyString(strResponse)) {
				JSONObject jsonObj = new JSONObject(strResponse);
				if(jsonObj != null) {
					try {
						JSONObject jsonTeam = jsonObj.getJSONObject("team");
						if(jsonTeam != null) {
							roomQuiz = new RoomQuiz(progId, Util.getDisplayString(jsonTeam.getString("Message")),
									Util.getDisplayString(jsonTeam.getString("Team1")), Util.getDisplayString(jsonTeam.getString("Team2")), 
									Util.getDisplayString(jsonTeam.getString("Code1")), Util.getDisplayString(jsonTeam.getString("Code2")));
						} else {
							Log.e(TAG, "Team data is null");
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			} else {
				Log.e(TAG, "Prog Team Data Response is null");
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return roomQuiz;
	}
	
	// get the list of all quiz from server
	public static ArrayList<Quiz> getAllQuizzes(Context context, String showId, int offset, int pageSize) {
		// Lists quizzes for a show, sent as proid, one page at a time. It uses the new token with
		// a dummy-token fallback, never "-1". Each element goes through Util.getQuizFromJson, and
		// null results are skipped. A missing "data" array throws into the outer catch and returns
		// an empty list.
		ArrayList<Quiz> arrQuizzes = new ArrayList<Quiz>();
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			String url = "https://api.chatroom.example/web_api/api_quiz.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=1&proid=" + showId + "&offset=" + offset
					+ "&pagesize=" + pageSize;
			Log.e(TAG, "Get Quizzes URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Quizzes Response: " + strResponse);
			
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null) {
					// get Quiz array
					JSONArray jsonArrQuizzes = jsonData.getJSONArray("data");
					if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
						for (int i = 0; i < jsonArrQuizzes.length() ; i++) {
							JSONObject jsonMsg = jsonArrQuizzes.getJSONObject(i);
							Quiz quiz = Util.getQuizFromJson(jsonMsg);
							if(quiz != null) {
								arrQuizzes.add(quiz);
							}
						}
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrQuizzes;
	}
	
	/**
	 * Fetches one quiz by ID within a schedule, returning the first "data" element parsed by
	 * Util.getQuizFromJson, or null on an empty array or any failure.
	 */
	public static Quiz getQuiz(Context context, String scheduleId, String quizId) {
		Quiz quiz = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			String url = "https://api.chatroom.example/web_api/api_quiz.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=2" + "&scheduleid=" + scheduleId + "&quizid=" + quizId;
			Log.i(TAG, "Get Quiz URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Get Quiz Response: " + strResponse);
			
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null) {
					// get Quiz array
					JSONArray jsonArrQuizzes = jsonData.getJSONArray("data");
					if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
						JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
						quiz = Util.getQuizFromJson(jsonQuiz);
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return quiz;
	}
	
	/**
	 * Submits the user's answer to a quiz and returns true only when the reply has a "success"
	 * object. The token falls back to the dummy new token when empty.
	 */
	public static boolean submitQuizAnswer(Context context, String scheduleId, String quizId, String answerId) {
		boolean result = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			String url = "https://api.chatroom.example/web_api/api_activity.aspx?key=YOUR_API_KEY" + "&actid=5" + "&token=" + userToken
					+ "&scheduleid=" + scheduleId + "&quizid=" + quizId + "&answerid=" + answerId;
			Log.e(TAG, "Submit Quiz Answer URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit Quiz Answer Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				JSONObject jsonSuccess =  jsonObj.getJSONObject("success");
				if(jsonSuccess != null) {
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * Fetches the result of a quiz. Unlike getQuiz, the reply's "data" is read as a single object,
	 * not an array, so a reply shaped like getQuiz's throws and gives null. The quiz type is sent
	 * with the request.
	 */
	public static Quiz getQuizResult(Context context, String scheduleId, String quizId, int quizType) {
		Quiz quiz = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			String url = "https://api.chatroom.example/web_api/api_quiz.aspx?key=YOUR_API_KEY" + "&token=" + userToken
					+ "&actid=3" + "&scheduleid=" + scheduleId + "&quizid=" + quizId + "&type=" + quizType;
			Log.e(TAG, "Get Quiz Result URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Quiz Result Response: " + strResponse);
			
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null) {
					JSONObject jsonQuiz = jsonData.getJSONObject("data");
					quiz = Util.getQuizFromJson(jsonQuiz);
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return quiz;
	}
	
	/**
	 * Sends free-text survey feedback for a schedule, URL-encoded. It returns true only when the
	 * reply carries a "success" object and false on any failure.
	 */
	public static boolean setFeedbackUpdate(Context context, String scheduleId, String feedback) {
		boolean result = false;
		try {
			String userToken = Util.getUserTokenOld(context);
			String url = "https://api.chatroom.example/mobile_api/activity.aspx?key=YOUR_API_KEY" 
					+ "&actid=9" + "&token=" + userToken + "&scheduleid=" + scheduleId + "&survey=" + Util.getURLEncodedString(feedback);
			Log.i(TAG, "Set Feedback Update URL: " + url.replace("token=" + userToken, "token=***"));
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Feedback Update Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null) {
				JSONObject jsonSuccess =  jsonObj.getJSONObject("success");
				if(jsonSuccess != null) {
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * Submits a user-written quiz and returns the server's version, parsed from the reply's "data"
	 * object by Util.getQuizFromJson. It returns null when quiz is null, the request throws or the
	 * reply has no "data" object.
	 */
	public static Quiz submitQuizForReview(Context context, Quiz quiz) {
		Quiz resultQuiz = null;
		if(quiz != null) {
			try {
				String userToken = Util.getUserTokenNew(context);
				// The question and all four options are URL-encoded because they are user text.
				// The type, schedule ID and answer are appended as their string values.
				String url = "https://api.chatroom.example/web_api/api_activity.aspx?key=YOUR_API_KEY" + "&actid=4" + "&token=" + userToken
							+ "&type=" + quiz.getType() + "&scheduleid=" + quiz.getScheduleid() + "&ques=" + Util.getURLEncodedString(quiz.getQuestion())
							+ "&answerid=" + quiz.getAnswer() + "&option1=" + Util.getURLEncodedString(quiz.getOpt1()) + "&option2=" + Util.getURLEncodedString(quiz.getOpt2()) + "&option3=" + Util.getURLEncodedString(quiz.getOpt3())
							+ "&option4=" + Util.getURLEncodedString(quiz.getOpt4());
				Log.e(TAG, "Submit Quiz For Review URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Submit Quiz For Review Response: " + strResponse);
				
				if (!Util.isEmptyString(strResponse)) {
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null) {
						// get Quiz
						JSONObject jsonQuiz = jsonData.getJSONObject("data");
						resultQuiz = Util.getQuizFromJson(jsonQuiz);
					}
				}
			} catch(IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return resultQuiz;
	}
}
