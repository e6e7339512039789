/*
 * Declares home-screen callbacks that update a tab's new-item counts and start live streaming.
 */
package com.synoto.icouch.interfaces;

public interface AppHomeActivities {
	public void setTabNewCount(int tab, int chatCount, int totalCount);
	public void playLiveStreaming();
}
