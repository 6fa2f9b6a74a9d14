/*
 * Stand-in for the MOL payment SDK's facade, a billing SDK no registry serves. Only what
 * UxPaymentForMOL calls. It takes no payment: each call answers on the main looper through
 * PaymentListener.onBack with its payment type and a Bundle holding the request's own values and
 * an unpaid result, in the result codes of the SDK's sessions (see PayToGoPayment): "A10005" not
 * paid, or "A10020" when the params lack a value the call needs. An empty secret key or app id is
 * refused when the payment is made.
 */
package com.jalbenex.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MOLPayment {
	public static final String RESULT_CODE = "resultCode";
	public static final String RESULT_MESSAGE = "resultMessage";

	private static boolean testMode;

	public MOLPayment(Context context, String secretKey, String appId) {
		if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("Secret key and application id must not be empty.");
		}
	}

	public static void setTestMode(boolean enabled) {
		testMode = enabled;
	}

	public void pinPay(Context context, Bundle params, PaymentListener listener) {
		answer(1, params, listener, "referenceId", "amount");
	}

	public void walletPay(Context context, Bundle params, PaymentListener listener) {
		answer(2, params, listener, "referenceId", "amount");
	}

	public void paymentQuery(Context context, Bundle params, PaymentListener listener, boolean showDialog) {
		answer(3, params, listener, "referenceId");
	}

	private void answer(final int paymentType, Bundle params, final PaymentListener listener, String... needed) {
		final Bundle result = new Bundle(params);
		result.putString(RESULT_CODE, "A10005");
		result.putString(RESULT_MESSAGE, "Payment has not complete or in middle of processing");
		for (String key : needed) {
			if (TextUtils.isEmpty(params.getString(key))) {
				result.putString(RESULT_CODE, "A10020");
				result.putString(RESULT_MESSAGE, "MOL SDK error.(" + key + " is null)");
				break;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBack(paymentType, result);
			}
		});
	}
}
