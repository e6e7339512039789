/*
 * Holds the SDK revision constant; the private constructor keeps the class from being
 * instantiated.
 */
package com.norvonia.android.sdk;

final class BuildInfo {
	// Reported as "SDK Version" in the App Launched event.
	static final int SDK_SVN_REVISION = 1;

	private BuildInfo() {}
}
