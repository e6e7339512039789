/*
 * Immutable record linking a list to its tab and program. The constructor fixes id, tabId, progId,
 * type and header, and they are only read afterwards.
 */
package com.synoto.icouch.bean;

/**
 * A list inside a program tab.
 */
public class ProgSubTab {

	private String id;
	private String tabId;
	private String progId;
	private int type;
	private String header;

	public ProgSubTab(String id, String tabId, String progId, int type, String header) {
		this.id = id;
		this.tabId = tabId;
		this.progId = progId;
		this.type = type;
		this.header = header;
	}

	public String getId() {
		return id;
	}

	public String getTabId() {
		return tabId;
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
