/*
 * Stand-in for the IGAWorks SDK's com.igaworks.coupon.IgawCoupon and the coupon service behind it,
 * which are not rebuilt. The service knows only the codes issued through issue (a test's own call);
 * each can be redeemed once. checkCoupon answers on the main looper: true for an issued, unused
 * code, false with the reason for an empty, unknown or used one. It shows no dialog, so the
 * listener's dialog is null.
 */
package com.igaworks.coupon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.coupon.interfaces.CouponCallbackListener;

import java.util.HashSet;
import java.util.Set;

public final class IgawCoupon {
	private static final Set<String> issued = new HashSet<>();
	private static final Set<String> used = new HashSet<>();

	private IgawCoupon() {
	}

	/** The coupon service issuing a redeemable code. */
	public static synchronized void issue(String code) {
		issued.add(code);
	}

	public static void checkCoupon(Activity activity, String code, final CouponCallbackListener listener) {
		final boolean result;
		final String message;
		synchronized (IgawCoupon.class) {
			if (code == null || code.isEmpty()) {
				result = false;
				message = "No coupon code entered.";
			} else if (used.contains(code)) {
				result = false;
				message = "Coupon " + code + " has already been used.";
			} else if (issued.contains(code)) {
				used.add(code);
				result = true;
				message = "Coupon " + code + " redeemed.";
			} else {
				result = false;
				message = "Coupon " + code + " does not exist.";
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.run(null, result, message);
			}
		});
	}
}
