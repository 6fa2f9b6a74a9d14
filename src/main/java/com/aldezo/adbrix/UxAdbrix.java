/*
 * Forwards analytics calls (sessions, user profile, and funnel events) and coupon checks from
 * native code to the IGAWorks SDK. Every public method only posts a Runnable to UxView.ms_handler
 * and returns at once, so each SDK call happens later, in the order the calls were posted. Coupon
 * results travel the other way: the SDK callback is passed to UxView.QueueEvent, which then
 * invokes the native OnCheckCouponResult.
 */
package com.aldezo.adbrix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.coupon.IgawCoupon;
import com.igaworks.coupon.interfaces.CouponCallbackListener;

import uxpp.common.UxView;

public class UxAdbrix {

    /**
     * Session start and end are posted to the same handler, so a StartSession followed by an
     * EndSession reaches the SDK in that order.
     */
    public static void StartSession(final Context context){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                IgawCommon.startSession(context);
            }
        });
    }

    public static void EndSession(){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                IgawCommon.endSession();
            }
        });
    }

    public static void SetUserId(final String userId){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                IgawCommon.setUserId(userId);
            }
        });
    }

    public static void SetAge(final int age){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                IgawCommon.setAge(age);
            }
        });
    }

    public static void SetGender(final int gender){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // 0 maps to the SDK's female value (2), anything else to male (1)
                if (gender == 0)
                    IgawCommon.setGender(2);
                else
                    IgawCommon.setGender(1);
            }
        });
    }

    public static void FirstTimeExperience(final String name, final String param){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // An empty param selects the one-argument SDK call. Null is not equal to "", so a
                // null param goes to the two-argument form. Retention and Buy below choose the
                // same way.
                if ("".equals(param))
                    IgawAdbrix.firstTimeExperience(name);
                else
                    IgawAdbrix.firstTimeExperience(name, param);
            }
        });
    }

    public static void Retention(final String name, final String param){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                if ("".equals(param))
                    IgawAdbrix.retention(name);
                else
                    IgawAdbrix.retention(name, param);
            }
        });
    }

    public static void Buy(final String name, final String param){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                if ("".equals(param))
                    IgawAdbrix.buy(name);
                else
                    IgawAdbrix.buy(name, param);
            }
        });
    }

    public static void CheckCoupon(final Context context, final String couponText){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // The cast happens inside the posted Runnable, so a context that is not an
                // Activity fails there with a ClassCastException, not in the caller.
                Activity activity = (Activity)context;
                IgawCoupon.checkCoupon(activity, couponText, new CouponCallbackListener() {
                    public void run(Dialog dialog, final boolean result, final String msg) {
                        // The dialog argument is ignored; only the success flag and the message
                        // are handed back through QueueEvent.
                        UxView.QueueEvent(new Runnable() {
                            public void run() {
                                OnCheckCouponResult(result, msg);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Declared native, so its body lives in the native library; it receives the coupon result.
     */
    public static native void OnCheckCouponResult(final boolean result, final String message);

}
