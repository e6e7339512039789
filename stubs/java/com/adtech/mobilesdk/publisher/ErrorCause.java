// Stand-in for the AdTech Mobile SDK type com.adtech.mobilesdk.publisher.ErrorCause (not
// available here): why a banner has no ad.
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
	NO_AD
}
