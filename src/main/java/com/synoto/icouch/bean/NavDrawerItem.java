package com.synoto.icouch.bean;

/**
 * A navigation drawer entry: title, icon resource and a counter (0 hides it).
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private int count;

	public NavDrawerItem(String title, int icon, int count) {
		this.title = title;
		this.icon = icon;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getCount() {
		return count;
	}
}
