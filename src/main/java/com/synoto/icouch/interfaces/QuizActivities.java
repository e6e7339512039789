package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;

/**
 * Quiz callbacks; the two option views are passed along with the answered quiz.
 */
public interface QuizActivities {
	public void submitQuizAnswer(Quiz postQuiz, View optionOne, View optionTwo);
	public void showResults(int id);
}
