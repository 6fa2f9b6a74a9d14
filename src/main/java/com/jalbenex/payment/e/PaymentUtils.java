/*
 * Formats the device details and the amounts used in payment requests and dialogs.
 */
package com.jalbenex.payment.e;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class PaymentUtils {
	private PaymentUtils() {
	}

	/** the device's maker, model and Android version, sent with a payment. */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android "
				+ Build.VERSION.RELEASE;
	}

	/** an amount in cents as units with two decimals: 150 gives "1.50". */
	public static String formatAmount(int cents) {
		// Splits the cents into whole units and a two-digit remainder: 5 gives "0.05" and 1234
		// gives "12.34".
		return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
	}
}
