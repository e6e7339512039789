/*
 * Immutable description of an ad slot. The constructor sets every field and the getters only read
 * them. The copy constructor gives an equal but separate object. The class is Serializable so a
 * Program can carry it through writeSerializable when it is parceled.
 */
package com.synoto.icouch.bean;

import java.io.Serializable;

/**
 * An ad slot for the program list: shown at startIndex (1-based) and, when repeat is on, again
 * after every repeatAfter programs. type is the ad source.
 */
public class AdUnit implements Serializable {

	private String id;
	private String adUnitId;
	private int type;
	private String size;
	private int startIndex;
	private int repeatAfter;
	private boolean repeat;

	public AdUnit(String id, String adUnitId, int type, String size, int startIndex,
			int repeatAfter, boolean repeat) {
		this.id = id;
		this.adUnitId = adUnitId;
		this.type = type;
		this.size = size;
		this.startIndex = startIndex;
		this.repeatAfter = repeatAfter;
		this.repeat = repeat;
	}

	/**
	 * Copies every field of adUnit.
	 */
	public AdUnit(AdUnit adUnit) {
		// Strings are shared rather than copied. Because Strings are immutable, the copy still
		// cannot be changed through the original.
		this.id = adUnit.id;
		this.adUnitId = adUnit.adUnitId;
		this.type = adUnit.type;
		this.size = adUnit.size;
		this.startIndex = adUnit.startIndex;
		this.repeatAfter = adUnit.repeatAfter;
		this.repeat = adUnit.repeat;
	}

	public String getId() {
		return id;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public int getType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getRepeatAfter() {
		return repeatAfter;
	}

	public boolean isRepeat() {
		return repeat;
	}
}
