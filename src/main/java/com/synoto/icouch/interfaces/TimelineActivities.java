/*
 * Declares what timeline items call on their host: following programs and checking follow state,
 * liking, sharing and reply counts by id, dialogs, opening a program page, quiz answers and
 * results, feedback, ratings, liked-by lists, and lookups of a quiz or a feed entry by id.
 */
package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;

public interface TimelineActivities {
	public void setFollowProgram(String programId, boolean followFlag, boolean isPush);
	public boolean isFollowProgram(String programId);
	public void setLike(String id, boolean liked);
	public void shareFeed(int from, String id, String msg);
	public long getReplyCount(String id);
	public void setReplyCount(String id, long count);
	public void showDialog(String title, String id, int from, int likes, String type, String userId);
	public void openProgPage(String program_id);
	public void showResults(Quiz postQuiz);
	public void submitFeedback(String question_id, String id);
	public void submitQuizAnswer(Quiz postQuiz, View optionOne, View optionTwo);
	public void submitRating(String entity, int rating);
	public void getLikedByList(String entity);
	public void getQuizById(String entity, String Id);
	public TimelineFeed getTimelineFeedById(String id);
}
