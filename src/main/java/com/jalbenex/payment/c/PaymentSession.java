/*
 * Owns the Bundle that becomes the payment's result. setResult overwrites the code and the message
 * each time, so the last call wins. parseError fills them from an error text, and reportError logs
 * whatever is stored.
 */
package com.jalbenex.payment.c;

import android.os.Bundle;

import com.jalbenex.payment.e.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment's result bundle, handed to the callback at the end: the result
 * code and message ("resultCode", "resultMessage") with the request's and the
 * answer's fields.
 */
final class PaymentSession {
	private final Bundle bundle = new Bundle();

	Bundle getBundle() {
		return bundle;
	}

	void setResult(String code, String message) {
		bundle.putString("resultCode", code);
		bundle.putString("resultMessage", message);
	}

	/**
	 * takes the result from the server's error JSON ({"code", "message"}); an
	 * error that is no JSON (no connection) is "service unavailable".
	 */
	void parseError(String errorBody) {
		try {
			JSONObject error = new JSONObject(errorBody);
			// A JSON error without these keys gives empty strings for both the code and the
			// message.
			setResult(error.optString("code"), error.optString("message"));
		} catch (JSONException e) {
			// Any text that is not JSON, e.g. "HTTP 500" or an exception's text, is kept as the
			// message.
			setResult("A10004", errorBody);
		}
	}

	void reportError() {
		Logger.debug("PaymentSession", "payment error "
				+ bundle.getString("resultCode") + ": "
				+ bundle.getString("resultMessage"));
	}
}
