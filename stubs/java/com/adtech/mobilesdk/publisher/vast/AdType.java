// Stand-in for the AdTech Mobile SDK type com.adtech.mobilesdk.publisher.vast.AdType (not
// available here).
package com.adtech.mobilesdk.publisher.vast;

public enum AdType {
	PRE_ROLL
}
