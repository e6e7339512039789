/*
 * Declares a list-selection callback and one that sets whether a program and schedule are
 * followed, with a push flag.
 */
package com.synoto.icouch.interfaces;

import android.content.Context;

public interface ProgramActivities {
	public void onSelectListItem(int which);
	public void setFollowProgram(Context context, String programId, String scheduleId, boolean followFlag, boolean isPush);
}
