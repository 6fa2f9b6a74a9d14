/*
 * Stand-in for the MOL payment SDK's listener, which no registry serves: how MOLPayment hands back
 * the payment type and the result Bundle of a call.
 */
package com.jalbenex.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int paymentType, Bundle result);
}
