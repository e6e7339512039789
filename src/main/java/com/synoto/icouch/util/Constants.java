/*
 * Plain static values: an empty list of program ids and image widths in design units.
 */
package com.synoto.icouch.util;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants. Image widths are in the 320-wide design units that Util.getElementWidth scales.
 */
public class Constants {

	// Program ids left out of the program lists; none at present.
	public static final List<String> ARR_SKIP_PROG_IDS = new ArrayList<String>();

	/**
	 * A 40-unit width becomes 1080 * 40 / 320 = 135 pixels on a 1080-pixel screen.
	 */
	public static final int IMAGE_WIDTH_CHAT_USER = 40;
	public static final int IMAGE_WIDTH_STICKER = 100;
	public static final int IMAGE_WIDTH_MEME = 200;
	public static final int IMAGE_WIDTH_FEED = 300;
}
