/*
 * Wraps a confirmation answer's parsed JSON. A body that is not JSON gives an empty field set, so
 * the text getters return empty strings and getAmount throws NumberFormatException.
 */
package com.jalbenex.payment.a;

/**
 * The server's answer to a confirmation request. Its payment status code is
 * "00" paid, "01" not complete yet, "02" expired, anything else failed.
 */
public class PaymentResult extends SignedData {
	public PaymentResult(String body) {
		super(parse(body));
	}

	public String getResultCode() {
		return get("paymentStatusCode");
	}

	public String getCurrencyCode() {
		return get("currencyCode");
	}

	/** the amount paid, in cents. */
	public int getAmount() {
		return Integer.parseInt(get("amount"));
	}
}
