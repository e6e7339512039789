/*
 * Both getters return the platform default typefaces, regular and bold, for any context.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces used for the app's text.
 */
public class CustomFont {

	public static Typeface get(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getBold(Context context) {
		return Typeface.DEFAULT_BOLD;
	}
}
