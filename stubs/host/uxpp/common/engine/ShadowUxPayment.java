/*
 * Stand-in for the native engine's side of com.aldezo.payment.UxPayment: each native payment
 * callback is recorded in NativeEngine instead of running engine code.
 */
package uxpp.common.engine;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.aldezo.payment.UxPayment;

@Implements(UxPayment.class)
public class ShadowUxPayment {
	@Implementation
	protected static void OnPaymentFailed(int resultCode, String message) {
		NativeEngine.record("OnPaymentFailed", resultCode, message);
	}

	@Implementation
	protected static void OnPaymentPurchased(String productId, String orderId, String purchaseData, String signature) {
		NativeEngine.record("OnPaymentPurchased", productId, orderId, purchaseData, signature);
	}

	@Implementation
	protected static void OnPaymentPinPaySuccess(int resultCode, Bundle extras) {
		NativeEngine.record("OnPaymentPinPaySuccess", resultCode, extras);
	}

	@Implementation
	protected static void OnPaymentPinPayFailed(String msg) {
		NativeEngine.record("OnPaymentPinPayFailed", msg);
	}

	@Implementation
	protected static void OnPaymentWalletPaySuccess(int resultCode, Bundle extras) {
		NativeEngine.record("OnPaymentWalletPaySuccess", resultCode, extras);
	}

	@Implementation
	protected static void OnPaymentWalletPayFailed(String msg) {
		NativeEngine.record("OnPaymentWalletPayFailed", msg);
	}

	@Implementation
	protected static void OnPaymentPaymentQuerySuccess(int resultCode, Bundle extras) {
		NativeEngine.record("OnPaymentPaymentQuerySuccess", resultCode, extras);
	}

	@Implementation
	protected static void OnPaymentPaymentQueryFailed(String msg) {
		NativeEngine.record("OnPaymentPaymentQueryFailed", msg);
	}
}
