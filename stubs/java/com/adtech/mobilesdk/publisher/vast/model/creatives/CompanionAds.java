// Stand-in for the AdTech Mobile SDK class
// com.adtech.mobilesdk.publisher.vast.model.creatives.CompanionAds (not available here): only its
// nested Required type is named by the app.
package com.adtech.mobilesdk.publisher.vast.model.creatives;

public class CompanionAds {

	public enum Required {
	}
}
