/*
 * Holds the immutable result of one Validator check; callers read its fields directly.
 */
package com.norvonia.android.sdk;

/**
 * The cleaned value Validator gives back (null when it was refused), with an error code (0 when
 * nothing was wrong) and a description.
 */
final class ValidationResult {
	final Object object;
	final int errorCode;
	final String errorDesc;

	ValidationResult(Object object, int errorCode, String errorDesc) {
		this.object = object;
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
}
