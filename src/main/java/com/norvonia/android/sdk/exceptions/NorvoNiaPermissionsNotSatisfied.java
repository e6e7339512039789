/*
 * A checked exception that carries a message; DeviceInfo.testPermission throws it with the
 * permission's name.
 */
package com.norvonia.android.sdk.exceptions;

/**
 * Thrown when the app does not hold a permission the SDK needs.
 */
public class NorvoNiaPermissionsNotSatisfied extends Exception {
	public NorvoNiaPermissionsNotSatisfied(String message) {
		super(message);
	}
}
