/*
 * Plain holder of a contestant's id, name and image, which are fixed at construction. The voted
 * flag can be changed through setVoted as the user's choice moves.
 */
package com.synoto.icouch.bean;

/**
 * A contestant to vote for. voted is the user's current choice.
 */
public class Contestant {

	private String id;
	private String name;
	private String image;
	private boolean voted;

	public Contestant(String id, String name, String image, boolean voted) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.voted = voted;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}
}
