package com.synoto.icouch.interfaces;

public interface DialogActivities {
	/**
	 * Receives the view id of the answer button chosen in a quiz dialog.
	 */
	public void submitQuiz(int selectedAnswerBtnId);
}
