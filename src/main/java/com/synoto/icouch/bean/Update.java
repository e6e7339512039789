/*
 * Plain holder for one pushed item: identifiers, header, description, button text with its link, a
 * push type, and optionally a text shown after submission. The first constructor leaves
 * txtOnSubmit null, and the second sets it as well. The holder applies no defaults, so each string
 * holds exactly what the caller passed, null included.
 */
package com.synoto.icouch.bean;

public class Update {

	/**
	 * All of these come only from the constructors or setters. Nothing here checks or trims them.
	 */
	private String id, scheduleId, description, buttonText, href, header;
	private int pushType;
	/**
	 * Null when the seven-argument constructor was used.
	 */
	private String txtOnSubmit;

	public Update(String id, String scheduleId, String description,
			String buttonText, String href, String header, int pushType) {
		super();
		this.id = id;
		this.scheduleId = scheduleId;
		this.description = description;
		this.buttonText = buttonText;
		this.href = href;
		this.header = header;
		this.pushType = pushType;
	}

	/**
	 * Same as the seven-argument constructor, plus txtOnSubmit.
	 */
	public Update(String id, String scheduleId, String description,
			String buttonText, String href, String header, int pushType,
			String txtOnSubmit) {
		super();
		this.id = id;
		this.scheduleId = scheduleId;
		this.description = description;
		this.buttonText = buttonText;
		this.href = href;
		this.header = header;
		this.pushType = pushType;
		this.txtOnSubmit = txtOnSubmit;
	}

	public String getTxtOnSubmit() {
		return txtOnSubmit;
	}

	public void setTxtOnSubmit(String txtOnSubmit) {
		this.txtOnSubmit = txtOnSubmit;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
