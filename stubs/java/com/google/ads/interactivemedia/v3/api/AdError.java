// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.AdError (not available
// here): the error an AdErrorEvent carries.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

	AdError(String message) {
		super(message);
	}
}
