/*
 * Mutable holder for one quiz or poll and the user's state on it. Every String field starts as an
 * empty string and votes starts as four zeros, so a partly filled Quiz returns null only where a
 * setter was handed one. The eight-argument constructor sets only the ids, text, options and
 * creator. It leaves type, both answers, the count and the flags at their zero values, so isSubmit
 * is false and getAnswer is 0 until the setters run.
 */
package com.synoto.icouch.bean;

/**
 * A quiz (type 1) or poll (type 2). answer is the user's chosen option (1-4, 0 for none) and
 * correctAnswer the right one. Util.getQuizFromJson fills it through the setters.
 */
public class Quiz {

	private String id = "";
	private String scheduleid = "";
	private int type;
	private String question = "";
	private String opt1 = "";
	private String opt2 = "";
	private String opt3 = "";
	private String opt4 = "";
	/**
	 * DialogFragmentQuiz turns this into an index into its four option buttons by subtracting one,
	 * so only 1 to 4 select a button there.
	 */
	private int answer;
	private int correctAnswer;
	private long submitCount;
	/**
	 * DialogFragmentQuiz reads isSubmit together with getAnswer to decide whether an earlier
	 * answer shows checked and the submit button is hidden.
	 */
	private boolean submit;
	private boolean result;
	private String createdBy = "";
	private String time = "";
	private String txtAnswer = "";
	/**
	 * Always four slots, with index 0 for option 1. setvotes replaces the whole array instead of
	 * writing into it, so an array a caller got earlier from getvotes keeps its old values.
	 */
	private int[] votes = new int[4];

	public Quiz() {
	}

	public Quiz(String id, String scheduleid, String question, String opt1,
			String opt2, String opt3, String opt4, String createdBy) {
		this.id = id;
		this.scheduleid = scheduleid;
		this.question = question;
		this.opt1 = opt1;
		this.opt2 = opt2;
		this.opt3 = opt3;
		this.opt4 = opt4;
		this.createdBy = createdBy;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScheduleid() {
		return scheduleid;
	}

	public void setScheduleid(String scheduleid) {
		this.scheduleid = scheduleid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getOpt1() {
		return opt1;
	}

	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}

	public String getOpt2() {
		return opt2;
	}

	public void setOpt2(String opt2) {
		this.opt2 = opt2;
	}

	public String getOpt3() {
		return opt3;
	}

	public void setOpt3(String opt3) {
		this.opt3 = opt3;
	}

	public String getOpt4() {
		return opt4;
	}

	public void setOpt4(String opt4) {
		this.opt4 = opt4;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public int getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(int correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public long getSubmitCount() {
		return submitCount;
	}

	public void setSubmitCount(long submitCount) {
		this.submitCount = submitCount;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTxtAnswer(String txtAnswer) {
		this.txtAnswer = txtAnswer;
	}

	/**
	 * Result shares of options 1 to 4, in percent.
	 */
	public int[] getvotes() {
		return votes;
	}

	public void setvotes(int vote1, int vote2, int vote3, int vote4) {
		votes = new int[] { vote1, vote2, vote3, vote4 };
	}
}
