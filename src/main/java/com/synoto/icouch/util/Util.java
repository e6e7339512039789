/*
 * Stateless static helpers. Server text passes through getValidString and getJsonString, which
 * turn missing and null values into "". The parse helpers turn anything unparseable into 0 or
 * false, and getQuizFromJson is built on these. Stored values come from one private preferences
 * file, and media from a "media" folder under the app's files directory. Most methods catch their
 * own failures, log them and return "", null, 0 or false.
 */
package com.synoto.icouch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Quiz;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared helpers: strings and JSON, the stored user tokens, HTTP GET, dates, mentions, toasts and
 * dialogs, media files and screen sizes.
 */
public class Util {

	private static final String TAG = "Util::";
	/**
	 * Private preferences file holding the tokens, "user_image" and "isUserBlock"; every reader
	 * here opens this same file.
	 */
	private static final String PREFS_NAME = "QuadatorSharedPref";
	// Date format of the server's times.
	private static final String SERVER_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
	// Element sizes are given for a 320 x 480 design screen.
	private static final int DESIGN_WIDTH = 320;
	private static final int DESIGN_HEIGHT = 480;
	/**
	 * Pixel size that getBitmapFromPath samples the longest side down towards.
	 */
	private static final int MAX_PREVIEW_SIZE = 1024;
	/**
	 * Joined with the stored image name, these give the URLs under which a profile image can sit
	 * in Volley's cache.
	 */
	private static final String[] PROFILE_IMAGE_HOSTS = { "http://profile-images.example/img/profile/",
			"http://media.example/img/profile/" };

	// ---------- Strings and JSON ----------

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null and the text "null" become "".
	 */
	public static String getValidString(String str) {
		// The test ignores case, so "NULL" also becomes ""; any other text, blank included, is
		// returned as it is.
		if (str == null || str.equalsIgnoreCase("null")) {
			return "";
		}
		return str;
	}

	/**
	 * A valid string without surrounding white space, for showing to the user.
	 */
	public static String getDisplayString(String str) {
		return getValidString(str).trim();
	}

	/**
	 * The value of key as a string; "" when json is null or the key is missing or null.
	 */
	public static String getJsonString(JSONObject json, String key) {
		// The isNull check keeps a JSON null from coming back as the text "null"; numbers and
		// booleans come back as text, e.g. 5 as "5".
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int parseInt(String str) {
		try {
			// A null, text such as "12a" and values outside int range all land in the catch, so 0
			// also means failure; padding such as " 12 " is trimmed.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "1" and "true" (any case) are true.
	 */
	public static boolean getBoolFromStr(String str) {
		// The value is trimmed first, so " 1 " is true; "yes", "2", "" and null are false.
		return str != null && (str.trim().equals("1") || str.trim().equalsIgnoreCase("true"));
	}

	public static String getStrFromBool(boolean value) {
		return value ? "1" : "0";
	}

	public static String getURLEncodedString(String str) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c". A null encodes as "", and the catch only
			// guards the charset name.
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e);
			return "";
		}
	}

	/**
	 * Replaces every occurrence of key in str by value.
	 */
	public static String getReplacedString(String str, String key, String value) {
		if (str == null) {
			return "";
		}
		// Plain text, not a regex. A null value deletes every key, and a null str gives "".
		return str.replace(key, value == null ? "" : value);
	}

	public static String getNoHTMLString(String str) {
		return Html.fromHtml(getValidString(str)).toString();
	}

	/**
	 * Keeps letters, digits and spaces, cut to maxLength characters.
	 */
	public static String getRestrictedStringOnly(String str, int maxLength) {
		// Unicode letters, digits and the plain space stay; tabs, newlines and punctuation go.
		// Example: "Hi, you! 2" with maxLength 6 becomes "Hi you 2", then "Hi you".
		String result = getValidString(str).replaceAll("[^\\p{L}\\p{N} ]", "");
		if (result.length() > maxLength) {
			result = result.substring(0, maxLength);
		}
		return result;
	}

	/**
	 * The value after key among the pairs of a server setting such as "ios=X;and=Y;type=2" (pairs
	 * separated by ';', ',', '&' or '|'); "" when key is not there.
	 */
	public static String getFilteredAndroidValueFromServer(String str, String key) {
		if (isEmptyString(str)) {
			return "";
		}
		// Example: "a=X;and=Y;type=2" with key "and=" gives "Y". The first part starting with key
		// wins, and with key "and" the result would be "=Y".
		for (String part : str.split("[;,&|]")) {
			part = part.trim();
			if (part.startsWith(key)) {
				return part.substring(key.length()).trim();
			}
		}
		return "";
	}

	// ---------- User tokens ----------

	/**
	 * The tokens are "" when there is none; callers send "-1" in that case.
	 */
	public static String getUserTokenNew(Context context) {
		return getPref(context, "user_token");
	}

	public static String getUserTokenOld(Context context) {
		return getPref(context, "user_token_old");
	}

	public static String getUserDummyTokenNew(Context context) {
		return getPref(context, "user_dummy_token_new");
	}

	public static String getUserDummyTokenOld(Context context) {
		return getPref(context, "user_dummy_token_old");
	}

	private static String getPref(Context context, String key) {
		// A missing key gives "" rather than null; the four token getters differ only in the key
		// they read.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * A user's image is named after the user's token: the token is the image name without its
	 * extension.
	 */
	public static String getUserTokenAsImage(String imageName) {
		return getMediaNameWithoutExtension(getValidString(imageName));
	}

	/**
	 * True when the pref "isUserBlock" says the user may not post.
	 */
	public static boolean isUserBlock(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("isUserBlock", false);
	}

	// ---------- Network ----------

	/**
	 * HTTP GET; the body as text, or null when the request fails.
	 */
	public static String getResponse(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read may each take 30 seconds before the call ends in the catch with
			// null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// For a status of 400 or more getInputStream throws, so error bodies are not returned;
			// the caller gets null.
			return readStream(conn.getInputStream());
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private static String readStream(InputStream in) throws java.io.IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops both "\n" and "\r\n", so lines are rejoined with '\n'. The final trim
			// removes the last one and any white space around the body.
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString().trim();
	}

	// ---------- Quiz ----------

	public static Quiz getQuizFromJson(JSONObject json) {
		if (json == null) {
			// Missing keys leave text fields "", numbers 0 and flags false, since every value goes
			// through getJsonString.
			return null;
		}
		Quiz quiz = new Quiz();
		quiz.setId(getJsonString(json, "QuizId"));
		quiz.setScheduleid(getJsonString(json, "ScheduleId"));
		// Shown texts are trimmed; ids and Time are kept as sent.
		quiz.setQuestion(getDisplayString(getJsonString(json, "Question")));
		quiz.setType(parseInt(getJsonString(json, "Type")));
		quiz.setOpt1(getDisplayString(getJsonString(json, "Opt1")));
		quiz.setOpt2(getDisplayString(getJsonString(json, "Opt2")));
		quiz.setOpt3(getDisplayString(getJsonString(json, "Opt3")));
		quiz.setOpt4(getDisplayString(getJsonString(json, "Opt4")));
		quiz.setAnswer(parseInt(getJsonString(json, "Answer")));
		quiz.setCorrectAnswer(parseInt(getJsonString(json, "CorrectAnswer")));
		quiz.setSubmitCount(parseLong(getJsonString(json, "SubmitCount")));
		quiz.setSubmit(getBoolFromStr(getJsonString(json, "IsSubmit")));
		quiz.setResult(getBoolFromStr(getJsonString(json, "IsResult")));
		quiz.setCreatedBy(getDisplayString(getJsonString(json, "CreatedBy")));
		quiz.setTime(getJsonString(json, "Time"));
		return quiz;
	}

	public static String getTwShareQuizCreate(String strTemplate, int type, String hashTag, String question,
			String bitlyUrl) {
		// Placeholders are replaced in this order, so text brought in by one step is searched by
		// the later ones. Type 2 is worded "poll", any other type "quiz".
		String str = getReplacedString(strTemplate, "quizType", type == 2 ? "poll" : "quiz");
		str = getReplacedString(str, "progHashTag", hashTag);
		str = getReplacedString(str, "quizQuestion", question);
		return getReplacedString(str, "bitlyUrl", bitlyUrl);
	}

	public static Intent getShareIntentQuiz(String strShare) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, strShare);
		return sendIntent;
	}

	// ---------- Dates ----------

	/**
	 * strDate re-written from format fromFormat to toFormat; "" when it cannot be parsed.
	 */
	public static String getStringFromDate(String strDate, String fromFormat, String toFormat) {
		try {
			// Locale.US keeps results independent of the device language, and a fresh
			// SimpleDateFormat per call avoids sharing this non-thread-safe class.
			Date date = new SimpleDateFormat(fromFormat, Locale.US).parse(strDate);
			return new SimpleDateFormat(toFormat, Locale.US).format(date);
		} catch (Exception e) {
			Log.e(TAG, e);
			return "";
		}
	}

	/**
	 * A server time shown in the given format.
	 */
	public static String getDisplayStringFromDate(String strDate, String toFormat) {
		// With toFormat "HH:mm" only the hour and minute are kept, e.g. "18:30".
		return getStringFromDate(strDate, SERVER_DATE_FORMAT, toFormat);
	}

	/**
	 * True from the chat start time until before its end time. strNow is the current server time,
	 * or empty for the device's time.
	 */
	public static boolean isChatRunning(String strStart, String strEnd, String strNow) {
		try {
			Date now = getNow(strNow);
			// Half-open range: with start 10:00 and end 11:00, 10:00 counts as running and 11:00
			// does not, which is when isChatEnded turns true. Any time that does not parse gives
			// false.
			return !now.before(parseServerDate(strStart)) && now.before(parseServerDate(strEnd));
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	/**
	 * True once the chat end time has been reached.
	 */
	public static boolean isChatEnded(String strEnd, String strNow) {
		try {
			return !getNow(strNow).before(parseServerDate(strEnd));
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	private static Date getNow(String strNow) throws java.text.ParseException {
		// An empty strNow falls back to the device clock, which may differ from server time.
		return isEmptyString(strNow) ? new Date() : parseServerDate(strNow);
	}

	private static Date parseServerDate(String strDate) throws java.text.ParseException {
		// SimpleDateFormat is lenient by default, so an out-of-range field such as hour 25 rolls
		// over into the next day instead of failing.
		return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(strDate);
	}

	// ---------- Mentions ----------

	/**
	 * Inserts the mention at the cursor, moves the cursor after it and opens the keyboard.
	 */
	public static void mentionOtherUser(Context context, EditText editText, String strMention) {
		String mention = getValidString(strMention);
		// getSelectionStart is -1 when the field has no cursor, so the mention then goes at the
		// end.
		int pos = editText.getSelectionStart();
		if (pos < 0) {
			pos = editText.length();
		}
		editText.getText().insert(pos, mention);
		editText.setSelection(pos + mention.length());
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Replaces the text with the given one and puts the cursor at its end.
	 */
	public static void mentionSetText(Context context, EditText editText, String text) {
		String str = getValidString(text);
		editText.setText(str);
		// The length comes from the same string that was just set, so setSelection never points
		// past the text.
		editText.setSelection(str.length());
	}

	/**
	 * The tokens (map keys) whose mention text (map value, e.g. "@Name ") is still in the message,
	 * joined by commas.
	 */
	public static String getMentionsStringFromMap(Map<String, String> mapMentions, String message) {
		StringBuilder sb = new StringBuilder();
		String msg = getValidString(message);
		for (Map.Entry<String, String> entry : mapMentions.entrySet()) {
			// Values are trimmed before matching, so "@x " still matches "hi @x". Example: {t1:
			// "@x ", t2: "@y "} with "hi @x" gives "t1". Order follows the map's iteration order,
			// and empty mentions are skipped.
			String mention = getValidString(entry.getValue()).trim();
			if (mention.length() > 0 && msg.contains(mention)) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(entry.getKey());
			}
		}
		return sb.toString();
	}

	// ---------- Toasts and dialogs ----------

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastNoInternet(Context context) {
		showToast(context, "No internet connection. Please try again.");
	}

	public static void showNoInternetDialog(Context context) {
		showOkDialog(context, "Please check your internet connection and try again.", "No Internet");
	}

	/**
	 * A dialog with the message and an OK button; the title only when it is not empty.
	 */
	public static void showOkDialog(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!isEmptyString(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Tells a blocked user that posting is not allowed; empty title or message take the default
	 * text.
	 */
	public static void showUserBlockMessage(Context context, String title, String message, boolean isCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(isEmptyString(title) ? "Blocked" : title);
		builder.setMessage(isEmptyString(message) ? "You have been blocked from posting messages." : message);
		// With false, the back key and outside touches leave the dialog open, so only OK closes
		// it.
		builder.setCancelable(isCancelable);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Touching any view under view other than a text field hides the soft keyboard.
	 */
	public static void hideKeyboard(final Activity activity, View view) {
		// Text fields get no listener, so touching one keeps the keyboard. setOnTouchListener
		// replaces any listener the view already had.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View focus = activity.getCurrentFocus();
					if (focus != null) {
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}
					// Returning false leaves the touch to the view's own handling, so buttons and
					// lists still react.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Only views present now are covered, so call this after the layout is built.
				hideKeyboard(activity, group.getChildAt(i));
			}
		}
	}

	// ---------- Media files ----------

	/**
	 * A file path in the app's media folder: type 3 is the user's profile image (always the same
	 * file); any other type gets a new time-stamped image name.
	 */
	public static String getOutputMediaPath(int type) {
		File dir = new File(AppContext.getInstance().getFilesDir(), "media");
		dir.mkdirs();
		// Type 3 always gives the same file, which removeProfileImageFromLocalDir deletes. Other
		// types are time-stamped in milliseconds, so two calls within one millisecond share a
		// name.
		String name = (type == 3) ? "profile_image.jpg" : "IMG_" + System.currentTimeMillis() + ".jpg";
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * Writes the bitmap as a JPEG into the media folder and returns its file Uri; null on failure.
	 */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		OutputStream out = null;
		try {
			// Type 1 takes the time-stamped branch, so each call writes a new file.
			File file = new File(getOutputMediaPath(1));
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return Uri.fromFile(file);
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The file path of a file or media-store Uri.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Fallback when no row is found or the query fails: the Uri's own path, which for a
		// content Uri need not be a file on disk.
		return uri.getPath();
	}

	/**
	 * Copies a file, or a folder with everything in it, to target.
	 */
	public static void copyDirectory(File source, File target) {
		if (source.isDirectory()) {
			// Folders are rebuilt recursively; list() gives null on an I/O error, so such a folder
			// is left empty.
			target.mkdirs();
			String[] children = source.list();
			for (int i = 0; children != null && i < children.length; i++) {
				copyDirectory(new File(source, children[i]), new File(target, children[i]));
			}
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			// A failing file is logged and skipped, possibly leaving a partial target; the rest of
			// the tree is still copied.
			Log.e(TAG, e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public static Bitmap getBitmapFromFilePath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The image at path, sampled down so that neither side is much over MAX_PREVIEW_SIZE.
	 */
	public static Bitmap getBitmapFromPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while one more halving would keep the longest side at or above MAX_PREVIEW_SIZE.
		// Example: 4000 x 3000 gives 2, since 4000 / 4 = 1000 < 1024, so the result is 2000 x
		// 1500. Sides end under twice MAX_PREVIEW_SIZE, and an unreadable file never enters the
		// loop.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_PREVIEW_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String getMediaNameWithoutExtension(String name) {
		// The last dot counts: "a.b.jpg" gives "a.b". A name with no dot is returned whole, and
		// name must not be null.
		int index = name.lastIndexOf('.');
		return index == -1 ? name : name.substring(0, index);
	}

	/**
	 * The extension without its dot, e.g. "jpg"; "" when there is none.
	 */
	public static String getMediaExtension(String name) {
		int index = name.lastIndexOf('.');
		// A leading dot counts too: ".jpg" gives "jpg", and "a." gives "".
		return index == -1 ? "" : name.substring(index + 1);
	}

	public static void removeProfileImageFromLocalDir() {
		File file = new File(getOutputMediaPath(3));
		// Nothing happens when the file is absent; a failed delete is only logged.
		if (file.exists() && !file.delete()) {
			Log.e(TAG, "Could not delete " + file.getAbsolutePath());
		}
	}

	/**
	 * Drops the user's profile image from Volley's cache so that it is loaded again.
	 */
	public static void removeProfilePictureFromCache(Context context) {
		String imageName = getPref(context, "user_image");
		for (String host : PROFILE_IMAGE_HOSTS) {
			// Volley keys GET responses by URL, so both hosts are tried, and the stored name must
			// match the URL exactly.
			AppContext.getInstance().getRequestQueue().getCache().remove(host + imageName);
		}
	}

	// ---------- App and screen ----------

	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			Log.e(TAG, e);
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A width given for the 320-wide design screen, in pixels of this screen.
	 */
	public static int getElementWidth(int screenWidth, int designWidth) {
		// Multiplies first to keep precision, then truncates. Example: 40 on a 1080-pixel screen
		// gives 1080 * 40 / 320 = 135.
		return screenWidth * designWidth / DESIGN_WIDTH;
	}

	/**
	 * A height given for the 480-high design screen, in pixels of this screen.
	 */
	public static int getElementHeight(int screenHeight, int designHeight) {
		return screenHeight * designHeight / DESIGN_HEIGHT;
	}

	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		// Without an actionBarSize in the theme this gives 0; otherwise the dimension is converted
		// with this screen's metrics.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static void setViewMarginsRL(View view, int left, int top, int right, int bottom) {
		// The view must already hold margin layout params or the cast throws; setLayoutParams then
		// asks for a new layout.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}
}
