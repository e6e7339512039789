/*
 * Immutable record of a brand banner. The constructor fills every field and the getters only read
 * them. It is Serializable so a Program can carry it through writeSerializable when the program
 * list is parceled. Each of the two parts pairs a text, an image, an int type and an action
 * string.
 */
package com.synoto.icouch.bean;

import java.io.Serializable;

/**
 * A brand banner: a title part (text1, image1, type1, action1), a footer part (text2, image2,
 * type2, action2, position) and the page it opens (pageHeader, pageText1, pageImage1). In the
 * store data text1 holds the banner's 1-based place in the program list.
 */
public class BannerContent implements Serializable {

	private String id;
	private String progId;
	/**
	 * Kept as a String, so any code that uses it as a list place has to parse it.
	 */
	private String text1;
	private String image1;
	private int type1;
	private String action1;
	private String text2;
	private String image2;
	private int type2;
	private String action2;
	private int position;
	private boolean like;
	private String pageHeader;
	private String pageText1;
	private String pageImage1;

	/**
	 * Fifteen arguments in a fixed order. Many neighbouring arguments share the String or int
	 * type, so swapping two of them still compiles.
	 */
	public BannerContent(String id, String progId, String text1, String image1,
			int type1, String action1, String text2, String image2, int type2,
			String action2, int position, boolean like, String pageHeader,
			String pageText1, String pageImage1) {
		// Values are stored as given, with no null or range checks.
		this.id = id;
		this.progId = progId;
		this.text1 = text1;
		this.image1 = image1;
		this.type1 = type1;
		this.action1 = action1;
		this.text2 = text2;
		this.image2 = image2;
		this.type2 = type2;
		this.action2 = action2;
		this.position = position;
		this.like = like;
		this.pageHeader = pageHeader;
		this.pageText1 = pageText1;
		this.pageImage1 = pageImage1;
	}

	public String getId() {
		return id;
	}

	public String getProgId() {
		return progId;
	}

	public String getText1() {
		return text1;
	}

	public String getImage1() {
		return image1;
	}

	public int getType1() {
		return type1;
	}

	public String getAction1() {
		return action1;
	}

	public String getText2() {
		return text2;
	}

	public String getImage2() {
		return image2;
	}

	public int getType2() {
		return type2;
	}

	public String getAction2() {
		return action2;
	}

	public int getPosition() {
		return position;
	}

	public boolean isLike() {
		return like;
	}

	public String getPageHeader() {
		return pageHeader;
	}

	public String getPageText1() {
		return pageText1;
	}

	public String getPageImage1() {
		return pageImage1;
	}
}
