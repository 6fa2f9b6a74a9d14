/*
 * Parses the billing answer's body into fields; if the body is not JSON, every getter returns an
 * empty string rather than null.
 */
package com.jalbenex.payment.a;

/** the server's answer to a carrier billing request: the SMS that pays the order. */
public class SmsOrderInfo extends SignedData {
	public SmsOrderInfo(String body) {
		super(parse(body));
	}

	public String getSmsNumber() {
		return get("smsNumber");
	}

	public String getSmsContent() {
		return get("smsContent");
	}

	public String getOrderId() {
		return get("orderId");
	}

	public String getReferenceId() {
		return get("referenceId");
	}
}
