/*
 * Holds one button of a program page and the list of items it shows. The list starts empty, and
 * getArrProgButtonData returns the list itself, so callers add items to it directly. Only type can
 * change through a setter.
 */
package com.synoto.icouch.bean;

import java.util.ArrayList;

/**
 * A button of a program's about page. arrProgButtonData holds the items it lists.
 */
public class ProgButton {

	private String id;
	private String progId;
	private int type;
	private String header;
	private String image;
	/**
	 * Created with the object, so it is never null and needs no setter.
	 */
	private ArrayList<ProgButtonData> arrProgButtonData = new ArrayList<ProgButtonData>();

	public ProgButton() {
	}

	public ProgButton(String id, String progId, int type, String header, String image) {
		this.id = id;
		this.progId = progId;
		this.type = type;
		this.header = header;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getProgId() {
		return progId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHeader() {
		return header;
	}

	public String getImage() {
		return image;
	}

	public ArrayList<ProgButtonData> getArrProgButtonData() {
		return arrProgButtonData;
	}
}
