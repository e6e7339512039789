/*
 * Immutable holder of three push opt-in flags; they are set once in the constructor and only read
 * through the getters, and nothing here combines or checks them.
 */
package com.synoto.icouch.bean;

/**
 * Which pushes the user accepts: updates, quizzes, all.
 */
public class PushSettings {

	private boolean update;
	private boolean quiz;
	private boolean all;

	public PushSettings(boolean update, boolean quiz, boolean all) {
		this.update = update;
		this.quiz = quiz;
		this.all = all;
	}

	public boolean isUpdate() {
		return update;
	}

	public boolean isQuiz() {
		return quiz;
	}

	public boolean isAll() {
		return all;
	}
}
