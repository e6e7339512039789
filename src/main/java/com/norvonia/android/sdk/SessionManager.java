/*
 * Keeps the session id, its start and the elapsed seconds as static state shared by the whole
 * process; QueueManager reads the id for every item.
 */
package com.norvonia.android.sdk;

/**
 * The current session: it starts with the first item queued after launch or after a timeout, and
 * ends with destroySession.
 */
final class SessionManager {
	// Seconds from the start of the session to the last item queued in it.
	static int currentElapsedPingSeconds = 0;
	private static int sessionId = 0;
	private static long sessionStart = 0;

	private SessionManager() {}

	/**
	 * Starts a session when none is running and returns its id, its start time in seconds.
	 */
	static synchronized int getSessionId() {
		long now = System.currentTimeMillis();
		if (sessionId == 0) {
			sessionStart = now;
			// The id is the start time in epoch seconds, cast to int.
			sessionId = (int) (now / 1000);
		}
		// Example: a session started at 1000.0 s and now 1125.6 s gives 125.
		currentElapsedPingSeconds = (int) ((now - sessionStart) / 1000);
		return sessionId;
	}

	static synchronized void destroySession() {
		// sessionStart is left as is; the next getSessionId overwrites it when it starts a new
		// session.
		sessionId = 0;
		currentElapsedPingSeconds = 0;
	}
}
