/*
 * Keeps the emoji list as UTF-16 string constants and wraps message text in a Spannable without
 * adding any spans.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * The emoji offered in the smiley grid. They are Unicode characters, so the text that carries them
 * is shown as it is.
 */
public class EmojiUtils {

	/**
	 * Every entry is two chars long, so inserting one into a field moves the cursor by two.
	 */
	public static final String[] FACES = {
		"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
		"\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E",
		"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE10", "\uD83D\uDE12", "\uD83D\uDE14",
		"\uD83D\uDE1E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE20", "\uD83D\uDE21", "\uD83D\uDE31",
		"\uD83D\uDE33", "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F",
		"\uD83D\uDE4F", "\u2764\uFE0F"
	};

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// A null text becomes an empty Spannable instead of throwing.
		return new SpannableString(text == null ? "" : text);
	}
}
