/*
 * Declares what chat items call on their host: deleting a message, liking, mentioning a user,
 * zooming a message image, long press and opening a profile.
 */
package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Message;

public interface ChatActivities {
	public void delete(int position, String scheduleId, String msgId);
	public void setLike(View view);
	public void mentionUser(String strMention, String otherUserToken);
	public void zoomImageInDialog(Message msg);
	public void onItemLongPress(int position);
	public void showProfilePage(String userToken);
}
