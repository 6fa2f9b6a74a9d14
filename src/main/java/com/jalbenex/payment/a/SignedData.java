/*
 * Wraps a JSONObject that subclasses fill with put and read with get. It gives the keys sorted and
 * the values in that same order, so the two arrays line up index by index for signing. getKeys
 * skips "signature", so an answer's own signature is never part of the text it is checked against.
 * writeTo copies the same fields, again without the signature.
 */
package com.jalbenex.payment.a;

import android.os.Bundle;

import com.jalbenex.payment.e.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Named text fields that are signed together: a request to the server or its
 * answer. The signing order is the keys' alphabetical order; "signature" is
 * the signature itself, not a field.
 */
abstract class SignedData {
	private static final String SIGNATURE = "signature";

	private final JSONObject fields;

	SignedData(JSONObject fields) {
		this.fields = fields;
	}

	/** the fields of an answer's JSON body; none when it is no JSON. */
	static JSONObject parse(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return JsonHelper.createObject();
		}
	}

	final String get(String key) {
		// optString gives an empty string for a missing key, so callers never get null.
		return fields.optString(key);
	}

	final void put(String key, String value) {
		try {
			fields.put(key, value);
		} catch (JSONException e) {
			// Turns the checked JSONException into an unchecked one, so callers of put need no try
			// block.
			throw new IllegalArgumentException(e);
		}
	}

	public String[] getKeys() {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals(SIGNATURE))
				keys.add(key);
		}
		// Sorting makes the order independent of the JSON object's iteration order, e.g. fields
		// orderId, amount and currencyCode are signed as amount, currencyCode, orderId.
		Collections.sort(keys);
		return keys.toArray(new String[keys.size()]);
	}

	public String[] getParams() {
		String[] keys = getKeys();
		String[] params = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			params[i] = get(keys[i]);
		return params;
	}

	public String getSignature() {
		return get(SIGNATURE);
	}

	/** copies the fields into the payment's result bundle. */
	public void writeTo(Bundle bundle) {
		for (String key : getKeys())
			bundle.putString(key, get(key));
	}
}
