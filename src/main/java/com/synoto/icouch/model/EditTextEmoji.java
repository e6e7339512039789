/*
 * An EditText that converts String text with EmojiUtils.getSmiledText, using the context from its
 * constructor, and shows the returned Spannable.
 */
package com.synoto.icouch.model;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.synoto.icouch.util.EmojiUtils;

public class EditTextEmoji extends EditText{

	public EditTextEmoji(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public EditTextEmoji(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EditTextEmoji(Context context) {
		super(context);
		this.context = context;
	}
	
	private Context context;
	
	/**
	 * Overloads rather than overrides setText(CharSequence): only calls whose argument is typed
	 * String get this conversion, and text set from the layout is shown unchanged.
	 */
	public void setText(String text) {
		Spannable span = EmojiUtils.getSmiledText(context,text);
		super.setText(span);
	}

}
