/*
 * Handles account registration against the remote service: it builds signup requests, turns the
 * JSON reply into a User and keeps the profile image in step. registerUser and connectViaFB read
 * the push registration id from shared preferences and a dummy token from Util, then fetch the
 * reply through Util.getResponse and pass it to parseUserResponse. Afterwards they either upload
 * the local profile image or ask the server to remove the stored one. clearUserRegistration resets
 * the stored tokens and mobile state, getVerificationCode fetches a code, and downloadImage
 * streams a remote file to disk. Errors are logged and reported as null or false rather than
 * thrown.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.util.HttpFileUpload;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class RegisterApi {
	private static final String TAG = "RegisterApi::";

	/**
	 * Blank strings are written rather than keys removed, so later reads get "" instead of their
	 * defaults. commit writes synchronously, and its boolean result is not checked.
	 */
	public static void clearUserRegistration(SharedPreferences sharedPref) {
		try {
			if(sharedPref!=null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("user_token", "");
				editor.putString("user_token_old", "");
				editor.putString("user_dummy_token_new", "");
				editor.putString("user_dummy_token_old", "");
				editor.putString("user_mobile", "");
				editor.putString("mobile_verify_code", "");
				// The verified flag is reset together with the tokens, so no verified state
				// outlives a cleared registration.
				editor.putBoolean("isMobileVerified", false);
				editor.commit();
			}
		} catch(Exception e) {
			Log.e(TAG,e);
		}
	}

	/**
	 * A User is returned only when the token derived by Util.getUserTokenAsImage is non-empty. An
	 * empty reply, a missing field or an empty token leaves the result null.
	 */
	public static User registerUser(Context context, String mobile, String name, String email, String profileImagePath) {
		User user = null;
		boolean isSuccess = false;
		String resMsg = "";
		try {
			// An unset registration id sends an empty deviceid parameter.
			String regId = context.getApplicationContext().getSharedPreferences("QuadatorSharedPref",Context.MODE_PRIVATE).getString("GCMRegIdPhone","");
			String userDummyToken = Util.getUserDummyTokenNew(context);
			
			// Mobile, name and email are URL-encoded, while the dummy token and the registration
			// id are appended as they are.
			String url = "https://service.example/web_api/api_signup.aspx?key=YOUR_API_KEY&token="+userDummyToken
					+"&actid=2&mobile="+Util.getURLEncodedString(mobile)+"&name="+Util.getURLEncodedString(name)
					+"&email="+Util.getURLEncodedString(email)+"&deviceid="+regId+"&regvia=1";
			Log.e(TAG,"Registration request sent");
			String strResponse = Util.getResponse(url);
			Log.e(TAG,"Registration response received");
			if(!Util.isEmptyString(strResponse)) {
				JSONObject jsonUser = new JSONObject(strResponse);
				if(jsonUser!=null) {
					// getString throws when "Image" or "TokenNumber" is missing, which ends in the
					// catch with user still null.
					String userToken = Util.getUserTokenAsImage(jsonUser.getString("Image"));
					String userTokenOld = jsonUser.getString("TokenNumber");
					if(!Util.isEmptyString(userToken)) {
						isSuccess=true;
						user = parseUserResponse(jsonUser, userToken, userTokenOld, isSuccess, resMsg);
						// Both image calls use the TokenNumber value, not the derived token. The
						// upload names the file after the image name in the parsed User.
						if(!Util.isEmptyString(profileImagePath)) {
							// Upload Profile Image onto the server
							uploadProfileImage(userTokenOld, profileImagePath, user.getImage());
						} else {
							removeProfileImage(userTokenOld, jsonUser.getString("Image"));
						}
					} else {
						Log.w(TAG,"Invalid User Token");
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG,e);
		} catch(Exception e) {
			Log.e(TAG,e);
		} catch(Error e) {
			Log.e(TAG,e);
		}
		return user;
	}
	
	/**
	 * A non-empty Facebook user name replaces userName in the username parameter, while the name
	 * parameter always carries userName. Unlike in registerUser, the user fields sit under a
	 * "data" object, and a failed reply that still parses can yield a User built from its error
	 * message.
	 */
	public static User connectViaFB(Context context, String userName, String fbUserName, String email, String fbId, String profileImagePath) {
		User user = null;
		boolean isSuccess = false;
		String resMsg = "";
		try {
			JSONObject jsonData = null;
			try {
				String strUserName = userName;
				if(!Util.isEmptyString(fbUserName)) {
					strUserName = fbUserName; 
				}
				SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("QuadatorSharedPref",Context.MODE_PRIVATE);
				String regId = sharedPref.getString("GCMRegIdPhone","");
				String userDummyToken = Util.getUserDummyTokenNew(context);
				
				String url = "https://service.example/web_api/api_signup.aspx?key=YOUR_API_KEY&token="+userDummyToken
						+"&actid=23&username="+Util.getURLEncodedString(strUserName)
						+"&name="+Util.getURLEncodedString(userName)
						+"&email="+Util.getURLEncodedString(email)+"&facebookid="+fbId+"&deviceid="+regId+"&regvia=1";
				Log.e(TAG,"ConnectViaFB request sent");
				String strResponse = Util.getResponse(url);
				Log.e(TAG,"ConnectViaFB response received");
				// An empty reply returns null at once, before jsonData is set, so no error User is
				// made.
				if(Util.isEmptyString(strResponse)) {
					return user;
				}
				jsonData = new JSONObject(strResponse);
				JSONObject jsonUser = jsonData.getJSONObject("data");
				String userToken = Util.getUserTokenAsImage(jsonUser.getString("Image"));
				String userTokenOld = jsonUser.getString("TokenNumber");
				if(!Util.isEmptyString(userToken)) {
					isSuccess=true;
					user = parseUserResponse(jsonUser, userToken, userTokenOld, isSuccess, resMsg);
					if(!Util.isEmptyString(profileImagePath)) {
						// Upload Profile Image onto the server
						uploadProfileImage(userTokenOld, profileImagePath, user.getImage());
					} else {
						removeProfileImage(userTokenOld, jsonUser.getString("Image"));
					}
				} else {
					Log.w(TAG,"Invalid User Token");
				}
			} catch(Exception e) {
				Log.e(TAG,e);
				// The error message is only available once the response has been parsed
				if(jsonData!=null) {
					try {
						// If the reply has no "error" object, this throws into the inner catch.
						// user then keeps whatever value it had, which can be the parsed User when
						// the failure came after it was built.
						JSONObject jsonError = jsonData.getJSONObject("error");
						resMsg = Util.getJsonString(jsonError, "message");
						user = new User(isSuccess,resMsg);
					} catch(Exception e2) {
						Log.e(TAG,e2);
					}
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG,e);
		} catch(Error e) {
			Log.e(TAG,e);
		}
		return user;
	}
	
	/**
	 * isSuccess and resMsg pass through unchanged to the User. Only Error is caught here, so
	 * exceptions from the helpers propagate to the calling method's catch.
	 */
	private static User parseUserResponse(JSONObject jsonUser, String userToken, String userTokenOld, boolean isSuccess, String resMsg) {
		User user = null;
		if(jsonUser!=null) {
			try {
				// The age is taken by parsing the "DOB" field as an integer after
				// Util.getValidString.
				int age = Util.parseInt(Util.getValidString(Util.getJsonString(jsonUser, "DOB")));
				int gender = Util.parseInt(Util.getJsonString(jsonUser, "Gender"));
				user = new User(
						userToken,userTokenOld,
						Util.getDisplayString(Util.getJsonString(jsonUser, "Name")),
						Util.getValidString(Util.getJsonString(jsonUser, "Email")),
						Util.getValidString(Util.getJsonString(jsonUser, "Mobile")),
						Util.getValidString(Util.getJsonString(jsonUser, "Image")),
						age,
						gender,
						new PushSettings(
								Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsUpdates")),
								Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsQuizzes")),
								Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsAll"))
								),
								isSuccess,
								resMsg,
								Util.getValidString(Util.getJsonString(jsonUser, "TwitterHandle"))
						);
			} catch(Error e) {
				Log.e(TAG,e);
			}
		}
		return user;
	}
	
	/**
	 * Only FileNotFoundException is caught, so other unchecked exceptions from HttpFileUpload
	 * reach the caller. imgName serves as the name parameter in the URL and as the first two
	 * HttpFileUpload arguments.
	 */
	public static void uploadProfileImage(String userToken, String imgPath, String imgName) {
		try {
			FileInputStream fstrm = new FileInputStream(imgPath);
			String url = "https://service.example/apps_icouch/imageupload.aspx?key=YOUR_API_KEY"+
					"&token="+userToken+"&actid=6&image=-1&name="+imgName;
			Log.e(TAG,"Upload profile image started");
			HttpFileUpload hfu = new HttpFileUpload(url, imgName, imgName, "");
			hfu.Send_Now(fstrm);
			Log.e(TAG,"Upload profile image finished");
		} catch (FileNotFoundException e) {
			Log.e(TAG,e);
		}
	}
	
	/**
	 * Returns true only after the whole stream has been copied and flushed. On any failure it
	 * returns false, and any bytes already written stay in the file at outputFilePath.
	 */
	public static boolean downloadImage(String strUrl, String outputFilePath) {
		boolean isSuccess = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			Log.e(TAG,"Download image url: "+strUrl);
    		URL url = new URL(strUrl);
    		URLConnection conexion = url.openConnection();
    		conexion.connect();
    		inputStream = new BufferedInputStream(url.openStream());
    		outputStream = new FileOutputStream(outputFilePath);
    		// Copies in 1024-byte chunks, and read returns -1 only at the end of the stream. Each
    		// write uses count, so a short final chunk of, say, 300 bytes writes only those bytes.
    		byte data[] = new byte[1024];
    		long total = 0;
    		int count;
    		while ((count = inputStream.read(data)) != -1) {
    			total += count;
    			outputStream.write(data, 0, count);
    		}
    		outputStream.flush();
    		isSuccess = true;
		} catch(Exception e) {
			Log.e(TAG,e);
		} finally {
			try {
				if(outputStream!=null) {
					outputStream.close();
				}
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch(Exception e) {
				Log.e(TAG,e);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Success means only that the reply parsed and held a "success" object. getJSONObject throws
	 * when that object is absent, so any other reply returns false.
	 */
	public static boolean removeProfileImage(String userToken, String imageName) {
		boolean result = false;
		try {
			String url = "https://service.example/apps_icouch/imageupload.aspx?key=YOUR_API_KEY"+
					"&actid=3&token="+userToken+"&name="+imageName+"&image=-1";
			Log.e(TAG,"Remove Profile Image request sent");
			String strResponse = Util.getResponse(url);
			Log.e(TAG,"Remove Profile Image Response: "+strResponse);
			if(!Util.isEmptyString(strResponse)) {
				try {
					JSONObject jsonObj = new JSONObject(strResponse);
					if(jsonObj!=null) {
						JSONObject jsonSuccess = jsonObj.getJSONObject("success");
						if(jsonSuccess!=null) {
							result = true;
						}
					}
				} catch(Exception e) {
					Log.e(TAG,e);
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG,e);
		} catch(Exception e) {
			Log.e(TAG,e);
		}
		return result;
	}
	
	/*
	 * Requests a verification code for the given mobile number
	 */
	public static String getVerificationCode(String mobile) {
		// Returns the "code" string from the reply's "data" object, or null on an empty reply,
		// unparsable JSON or a missing field.
		String strResult = null;
		try {
			String url = "https://service.example/web_api/api_signup.aspx?key=YOUR_API_KEY"
					+"&actid=1&mobile="+Util.getURLEncodedString(mobile);
			Log.e(TAG,"Get Verification Code request sent");
			String strResponse = Util.getResponse(url);
			Log.e(TAG,"Get Verification Code response received");
			if(!Util.isEmptyString(strResponse)) {
				try {
					JSONObject jsonObj = new JSONObject(strResponse);
					if(jsonObj!=null) {
						strResult = jsonObj.getJSONObject("data").getString("code");
					}
				} catch(Exception e) {
					Log.e(TAG,e);
				}
			}
		} catch(IllegalStateException e) {
			Log.e(TAG,e);
		} catch(Exception e) {
			Log.e(TAG,e);
		}
		return strResult;
	}
}
