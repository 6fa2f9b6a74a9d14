/*
 * Starts from a fresh, empty field set holding only the order's id and the given reference id,
 * ready to be signed and sent.
 */
package com.jalbenex.payment.a;

import com.jalbenex.payment.e.JsonHelper;

/** asks the server for the result of an SMS order. */
public class ConfirmationRequest extends SignedData {
	public ConfirmationRequest(SmsOrderInfo order, String referenceId) {
		super(JsonHelper.createObject());
		put("orderId", order.getOrderId());
		put("referenceId", referenceId);
	}
}
