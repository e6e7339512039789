/*
 * Immutable pairing of a team question with two options and the code that goes with each.
 * FragmentChatRoom shows it in DialogRoomQuiz and, for answer 1 or 2, sends code1 or code2 as the
 * user's colour.
 */
package com.synoto.icouch.bean;

/**
 * The chat room's team question: two options with their codes.
 */
public class RoomQuiz {

	private String progId;
	private String question;
	private String option1;
	private String option2;
	private String code1;
	private String code2;

	public RoomQuiz(String progId, String question, String option1, String option2,
			String code1, String code2) {
		this.progId = progId;
		this.question = question;
		this.option1 = option1;
		this.option2 = option2;
		this.code1 = code1;
		this.code2 = code2;
	}

	public String getQuestion() {
		return question;
	}

	public String getOption1() {
		return option1;
	}

	public String getOption2() {
		return option2;
	}

	public String getCode1() {
		return code1;
	}

	public String getCode2() {
		return code2;
	}
}
