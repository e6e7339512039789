package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;

/**
 * Quiz callbacks; the submit button and the results progress view are passed along with the
 * answered quiz.
 */
public interface QuizActivities {
	public void submitQuizAnswer(Quiz postQuiz, View btnSubmit, View pbResult);
	public void showResults(int position);
}
