/*
 * Mutable holder filled by setters after the empty constructor. Every field stays null until it is
 * set, so readers must allow for a missing name, image or token.
 */
package com.synoto.icouch.bean;

/**
 * A user in a followers or likes list.
 */
public class Follower {

	private String userName;
	private String image;
	private String userToken;

	public Follower() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
