/*
 * Stand-in for the IGAWorks SDK's com.igaworks.coupon.interfaces.CouponCallbackListener: how the
 * coupon service's answer to a check reaches the app.
 */
package com.igaworks.coupon.interfaces;

import android.app.Dialog;

public interface CouponCallbackListener {
	void run(Dialog dialog, boolean result, String msg);
}
