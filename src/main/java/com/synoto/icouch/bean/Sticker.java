/*
 * Immutable sticker entry; FragmentChatRoom sends its image path and message to the server when
 * the user picks it from the sticker grid.
 */
package com.synoto.icouch.bean;

/**
 * A chat sticker: id, its message and image path.
 */
public class Sticker {

	private String id;
	private String message;
	private String image;

	public Sticker(String id, String message, String image) {
		this.id = id;
		this.message = message;
		this.image = image;
	}

	public String getMessage() {
		return message;
	}

	public String getImage() {
		return image;
	}
}
