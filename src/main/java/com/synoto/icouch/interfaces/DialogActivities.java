package com.synoto.icouch.interfaces;

public interface DialogActivities {
	/**
	 * Receives the answer chosen in a quiz dialog: 1 or 2, or 0 when it was skipped.
	 */
	public void submitQuiz(int answerId);
}
