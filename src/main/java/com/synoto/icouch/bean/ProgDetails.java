/*
 * Pairs a program id, set later through setId, with a button list. The list starts empty and is
 * filled through the list that the getter returns.
 */
package com.synoto.icouch.bean;

import java.util.ArrayList;

/**
 * A program id with its buttons.
 */
public class ProgDetails {

	private String id;
	private ArrayList<ProgButton> arrProgButton = new ArrayList<ProgButton>();

	public ProgDetails() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<ProgButton> getArrProgButton() {
		return arrProgButton;
	}
}
