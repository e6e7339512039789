// Stand-in for the Facebook SDK enum com.facebook.SessionDefaultAudience (not available here).
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * The SDK enum also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
