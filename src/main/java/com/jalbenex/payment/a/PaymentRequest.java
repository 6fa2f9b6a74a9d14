/*
 * Adds the request's fields to the given item object itself, through put. The device info and the
 * phone number are added later through their setters, so both setters must be called before the
 * fields are signed.
 */
package com.jalbenex.payment.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The carrier billing request: the app's id and the item being paid for, read
 * from the caller's bundle ("referenceId", "amount" in cents, "currencyCode",
 * "description"), with the device and the payer's phone number.
 */
public class PaymentRequest extends SignedData {
	private final PaymentSettings settings;

	public PaymentRequest(PaymentSettings settings, Bundle extras, JSONObject item) {
		super(item);
		this.settings = settings;
		put("applicationCode", settings.appId);
		put("referenceId", extras.getString("referenceId"));
		// The amount is stored as text, e.g. 150 becomes "150", and getAmount parses it back; a
		// bundle with no "amount" int reads as 0.
		put("amount", String.valueOf(extras.getInt("amount")));
		put("currencyCode", extras.getString("currencyCode"));
		put("description", extras.getString("description"));
	}

	public void setDeviceInfo(String deviceInfo) {
		put("deviceInfo", deviceInfo);
	}

	public void setMsisdn(String msisdn) {
		put("msisdn", msisdn);
	}

	/** test mode: the SMS is not sent, only its confirmation is asked for. */
	public boolean isSimulation() {
		return settings.testMode;
	}

	public String getDescription() {
		return get("description");
	}

	public int getAmount() {
		// get returns an empty string for a missing field, which would make parseInt throw; the
		// constructor always stores a number here.
		return Integer.parseInt(get("amount"));
	}

	public String getCurrencyCode() {
		return get("currencyCode");
	}

	/**
	 * Static, so it can be checked before any request is built; a null active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
