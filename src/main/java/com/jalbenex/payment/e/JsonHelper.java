/*
 * Supplies the new empty JSONObject that requests start from and that answers fall back to when
 * they cannot be parsed.
 */
package com.jalbenex.payment.e;

import org.json.JSONObject;

public final class JsonHelper {
	private JsonHelper() {
	}

	/** a new, empty JSON object to collect fields in. */
	public static JSONObject createObject() {
		return new JSONObject();
	}
}
