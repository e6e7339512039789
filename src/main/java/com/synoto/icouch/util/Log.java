/*
 * Each method passes its message through String.valueOf, so a null message logs as "null" rather
 * than throwing.
 */
package com.synoto.icouch.util;

/**
 * The app's logger: forwards to android.util.Log; a Throwable is logged with its stack trace.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		// The throwable's toString serves as the message, shown above its trace.
		android.util.Log.e(tag, String.valueOf(tr), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
