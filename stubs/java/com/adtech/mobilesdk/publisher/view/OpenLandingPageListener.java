// Stand-in for the AdTech Mobile SDK type com.adtech.mobilesdk.publisher.view.OpenLandingPageListener
// (not available here): only its nested callback type is named by the app.
package com.adtech.mobilesdk.publisher.view;

public interface OpenLandingPageListener {

	interface NonModalLandingPageHandlerCallback {
	}
}
