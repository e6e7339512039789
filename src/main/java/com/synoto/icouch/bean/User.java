/*
 * Immutable result of a registration call, in one of two forms: a short failure form with only the
 * success flag and the server message, or the full profile with both tokens, contact data, age,
 * gender, push settings and redirect. Every field is set in a constructor and only read through
 * getters.
 */
package com.synoto.icouch.bean;

/**
 * The signed-in user returned by RegisterApi. On a failed sign-up only success (false) and resMsg
 * are set. urlRedirect, when not empty, is a page to open after sign-up.
 */
public class User {

	private String token;
	private String tokenOld;
	private String name;
	private String email;
	private String mobile;
	private String image;
	/**
	 * age and gender are plain ints and get no range check here.
	 */
	private int age;
	private int gender;
	private PushSettings pushSettings;
	private boolean success;
	private String resMsg;
	private String urlRedirect;

	/**
	 * Every other field keeps its default: the String fields and pushSettings are null, and age
	 * and gender are 0. Callers must check isSuccess before reading them.
	 */
	public User(boolean success, String resMsg) {
		this.success = success;
		this.resMsg = resMsg;
	}

	public User(String token, String tokenOld, String name, String email,
			String mobile, String image, int age, int gender,
			PushSettings pushSettings, boolean success, String resMsg,
			String urlRedirect) {
		this.token = token;
		this.tokenOld = tokenOld;
		this.name = name;
		this.email = email;
		this.mobile = mobile;
		this.image = image;
		this.age = age;
		this.gender = gender;
		this.pushSettings = pushSettings;
		this.success = success;
		this.resMsg = resMsg;
		this.urlRedirect = urlRedirect;
	}

	public String getToken() {
		return token;
	}

	public String getTokenOld() {
		return tokenOld;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getImage() {
		return image;
	}

	public int getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}

	public PushSettings getPushSettings() {
		return pushSettings;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getResMsg() {
		return resMsg;
	}

	public String getUrlRedirect() {
		return urlRedirect;
	}
}
