// Stand-in for the simple-fb (sromku) enum com.sromku.simple.fb.Permission (not available here).
package com.sromku.simple.fb;

public enum Permission {
	PUBLIC_PROFILE,
	USER_FRIENDS,
	EMAIL;

	public enum Type {
		READ,
		PUBLISH
	}
}
