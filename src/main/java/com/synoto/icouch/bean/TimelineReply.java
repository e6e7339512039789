/*
 * Immutable value holding who wrote a timeline reply, that user's image, the reply text and its
 * time, all as strings set once in the constructor.
 */
package com.synoto.icouch.bean;

/**
 * A reply to a timeline feed.
 */
public class TimelineReply {

	private String userName;
	private String userImage;
	private String message;
	private String time;

	public TimelineReply(String userName, String userImage, String message, String time) {
		this.userName = userName;
		this.userImage = userImage;
		this.message = message;
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}
}
