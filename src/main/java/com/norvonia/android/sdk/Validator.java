/*
 * Cleans keys and values for EventHandler and ProfileHandler. After trimming, keys are limited to
 * 120 characters and values to 512. A string over its limit is cut and kept, while blank keys and
 * unsupported values are refused. Every cut or refusal goes through report, which overwrites the
 * single pending result, so several problems in one map leave only the last one reported.
 */
package com.norvonia.android.sdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cleans event names, property keys and values before they are queued. A value that had to be cut
 * or was refused is kept as NorvoNiaAPI.pendingValidationResult, and QueueManager reports it with
 * the next queued item.
 */
final class Validator {
	static final int ERROR_REFUSED = 1;
	static final int ERROR_TRIMMED = 2;
	private static final int MAX_KEY_LENGTH = 120;
	private static final int MAX_VALUE_LENGTH = 512;

	private Validator() {}

	/**
	 * Trims surrounding whitespace and cuts to at most max characters.
	 */
	static String fastTrim(String value, int max) {
		// Whitespace is trimmed before the length test, so surrounding spaces never count toward
		// the limit.
		value = value.trim();
		if (value.length() > max) {
			value = value.substring(0, max);
		}
		return value;
	}

	static ValidationResult cleanKey(String key) {
		if (key == null || key.trim().length() == 0) {
			return report(new ValidationResult(null, ERROR_REFUSED, "Empty key or event name"));
		}
		String cleaned = fastTrim(key, MAX_KEY_LENGTH);
		// The check compares against the trimmed input, so only a real cut is reported. A
		// 150-character key becomes 120 characters with ERROR_TRIMMED, while padding alone reports
		// nothing.
		if (cleaned.length() < key.trim().length()) {
			return report(new ValidationResult(cleaned, ERROR_TRIMMED, "Key cut to " + MAX_KEY_LENGTH + " characters: " + cleaned));
		}
		return new ValidationResult(cleaned, 0, null);
	}

	/**
	 * Strings are trimmed and cut to 512 characters; numbers and booleans pass; other types are refused.
	 */
	static ValidationResult cleanValue(Object value) {
		if (value instanceof String) {
			String cleaned = fastTrim((String) value, MAX_VALUE_LENGTH);
			if (cleaned.length() < ((String) value).trim().length()) {
				return report(new ValidationResult(cleaned, ERROR_TRIMMED, "Value cut to " + MAX_VALUE_LENGTH + " characters"));
			}
			return new ValidationResult(cleaned, 0, null);
		}
		// Numbers and booleans pass through unchanged, with no size limit.
		if (value instanceof Number || value instanceof Boolean) {
			return new ValidationResult(value, 0, null);
		}
		// A null value is refused here too.
		return report(new ValidationResult(null, ERROR_REFUSED, "Value type not supported: " + (value == null ? "null" : value.getClass().getName())));
	}

	/**
	 * The cleaned properties; a pair whose key or value was refused is left out.
	 */
	static JSONObject cleanProperties(Map<String, Object> properties) throws JSONException {
		JSONObject cleaned = new JSONObject();
		if (properties == null) {
			return cleaned;
		}
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			ValidationResult key = cleanKey(entry.getKey());
			ValidationResult value = cleanValue(entry.getValue());
			// A cut key still counts. Two keys that are equal after trimming end up as one name,
			// and whichever the map iterates later wins.
			if (key.object != null && value.object != null) {
				cleaned.put((String) key.object, value.object);
			}
		}
		return cleaned;
	}

	private static ValidationResult report(ValidationResult result) {
		NorvoNiaAPI.pendingValidationResult = result;
		return result;
	}
}
