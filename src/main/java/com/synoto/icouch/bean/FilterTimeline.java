/*
 * Immutable pair of a label and a value, both fixed at construction and only read through the
 * getters.
 */
package com.synoto.icouch.bean;

/**
 * One timeline filter: the text shown and the value sent.
 */
public class FilterTimeline {

	private String display;
	private String value;

	public FilterTimeline(String display, String value) {
		this.display = display;
		this.value = value;
	}

	public String getDisplay() {
		return display;
	}

	public String getValue() {
		return value;
	}
}
