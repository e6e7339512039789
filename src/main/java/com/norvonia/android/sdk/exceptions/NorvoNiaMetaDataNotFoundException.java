/*
 * A checked exception that carries only a message; callers must declare it or catch it.
 */
package com.norvonia.android.sdk.exceptions;

/**
 * Thrown when a required manifest meta-data entry (NORVONIA_ACCOUNT_ID, NORVONIA_TOKEN) is missing.
 */
public class NorvoNiaMetaDataNotFoundException extends Exception {
	public NorvoNiaMetaDataNotFoundException(String message) {
		super(message);
	}
}
