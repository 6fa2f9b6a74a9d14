/*
 * Stand-in for the native engine's side of com.aldezo.adbrix.UxAdbrix: the coupon check result is
 * recorded in NativeEngine instead of running engine code.
 */
package uxpp.common.engine;

import com.aldezo.adbrix.UxAdbrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UxAdbrix.class)
public class ShadowUxAdbrix {
	@Implementation
	protected static void OnCheckCouponResult(boolean result, String message) {
		NativeEngine.record("OnCheckCouponResult", result, message);
	}
}
