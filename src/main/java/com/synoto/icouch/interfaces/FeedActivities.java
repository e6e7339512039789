/*
 * Declares feed callbacks: liking from a view, sharing, reading and storing reply counts by id,
 * and showing a dialog.
 */
package com.synoto.icouch.interfaces;

import android.view.View;

public interface FeedActivities {
	public void setLike(View view);
	public void shareFeed(int from, String id, String msg);
	public long getReplyCount(String id);
	public void setReplyCount(String id, long count);
	public void showDialog(String title, int from, String id, String msg);
}
