package com.synoto.icouch.model;

import android.content.Context;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

/**
 * TextView that renders emoji through EmojiUtils and makes web links clickable in the link colour.
 */
public class TextViewEmoji extends TextView{

	public TextViewEmoji(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setLinksClickable(true);
		this.setAutoLinkMask(Linkify.WEB_URLS);
		this.setLinkTextColor(getResources().getColor(R.color.text_links));
	}

	public TextViewEmoji(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setLinksClickable(true);
		this.setAutoLinkMask(Linkify.WEB_URLS);
		this.setLinkTextColor(getResources().getColor(R.color.text_links));
	}

	public TextViewEmoji(Context context) {
		super(context);
		this.context = context;
		this.setLinksClickable(true);
		this.setAutoLinkMask(Linkify.WEB_URLS);
		this.setLinkTextColor(getResources().getColor(R.color.text_links));
	}
	
	private Context context;
	private String text1;
	
	/**
	 * text1 is stored before conversion, so getText returns the new string even when conversion
	 * fails and is only logged.
	 */
	public void setText(String text) {
		try{
			text1 = text;
			Spannable span = EmojiUtils.getSmiledText(context,text);
			super.setText(span);
		}
		catch(Exception e){
			Log.e("TextViewEmoji", e);
		}
	}
	
	/**
	 * Every other setText (the layout's text, a resource id, a CharSequence) comes through here, and
	 * so does setText(String) once converted, so text1 follows the text shown.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		text1 = text == null ? "" : text.toString();
		super.setText(text, type);
	}
	
	/**
	 * Returns the last text set, as a String, not the displayed spannable.
	 */
	@Override
	public String getText() {
		return text1;
	}

}
