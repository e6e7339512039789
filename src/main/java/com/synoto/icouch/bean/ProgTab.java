/*
 * Immutable tab record. The constructor sets id, progId, type and header once, and they are only
 * read through the getters.
 */
package com.synoto.icouch.bean;

/**
 * A tab of a program page.
 */
public class ProgTab {

	private String id;
	private String progId;
	private int type;
	private String header;

	public ProgTab(String id, String progId, int type, String header) {
		this.id = id;
		this.progId = progId;
		this.type = type;
		this.header = header;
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

	public String getHeader() {
		return header;
	}
}
