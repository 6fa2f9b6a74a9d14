/*
 * Each constructor call replaces the static inForce instance, and the static getters read that
 * instance. They throw NullPointerException if no settings have been made yet.
 */
package com.jalbenex.payment.a;

/**
 * The app's payment account: its id, its secret key and whether it runs in
 * test mode (the sandbox server, no SMS sent). The settings made last are the
 * ones in force.
 */
public class PaymentSettings {
	private static PaymentSettings inForce;

	final String appId;
	final String secretKey;
	final boolean testMode;

	public PaymentSettings(String appId, String secretKey, boolean testMode) {
		this.appId = appId;
		this.secretKey = secretKey;
		this.testMode = testMode;
		inForce = this;
	}

	public static String getSecretKey() {
		return inForce.secretKey;
	}

	public static boolean isTestMode() {
		return inForce.testMode;
	}
}
