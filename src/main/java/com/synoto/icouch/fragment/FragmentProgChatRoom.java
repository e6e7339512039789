/*
 * Packs the chat tab's arguments under the bundle keys of FragmentChatRoom, which it extends
 * without changes, so the parent reads them when it starts.
 */
package com.synoto.icouch.fragment;

import android.os.Bundle;

/**
 * The chat room as ProgHome's chat tab creates it: FragmentChatRoom under the name the tab uses.
 */
public class FragmentProgChatRoom extends FragmentChatRoom {

	/**
	 * @param isRoomQuizDone
	 *            true when the user has already answered the room's team question
	 * @param quizScheduleId
	 *            the schedule whose team question is asked
	 */
	public static FragmentProgChatRoom newInstance(String progId, String scheduleId, String chatScheduleId,
			String progName, String roomId, boolean isRoomQuizDone, String quizScheduleId) {
		FragmentProgChatRoom frag = new FragmentProgChatRoom();
		// Every key used here must match what FragmentChatRoom reads; the quiz flag is the only
		// boolean and the rest are strings.
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_PROG_ID, progId);
		args.putString(BUNDLE_EXTRA_SCHEDULE_ID, scheduleId);
		args.putString(BUNDLE_EXTRA_CHAT_SCHEDULE_ID, chatScheduleId);
		args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
		args.putString(BUNDLE_EXTRA_ROOM_ID, roomId);
		args.putBoolean(BUNDLE_EXTRA_ROOM_QUIZ_DONE, isRoomQuizDone);
		args.putString(BUNDLE_EXTRA_QUIZ_SCHEDULE_ID, quizScheduleId);
		frag.setArguments(args);
		return frag;
	}
}
