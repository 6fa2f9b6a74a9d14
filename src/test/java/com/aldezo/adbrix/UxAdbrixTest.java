/*
 * Checks that UxAdbrix reaches the SDK in call order with mapped arguments, read back from the
 * "igaworks" log tag, and that a coupon check tells native whether the code was issued.
 */
package com.aldezo.adbrix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.igaworks.coupon.IgawCoupon;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import uxpp.common.UxActivity;
import uxpp.common.UxView;
import uxpp.common.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class UxAdbrixTest
{
    private UxActivity activity = Robolectric.setupActivity(UxActivity.class);

    @After
    public void tearDown()
    {
        // Resets shared static state for the next test.
        UxView.SetInited(false);
        NativeEngine.clear();
    }

    @Test
    public void CallsReachSdkInOrder()
    {
        UxAdbrix.StartSession(activity);
        UxAdbrix.SetUserId("u1");
        UxAdbrix.SetAge(30);
        // Gender is mapped, not passed through: 0 is expected to log setGender(2), and 3 to log
        // setGender(1).
        UxAdbrix.SetGender(0);
        UxAdbrix.SetGender(3);
        // An empty second argument is dropped: Buy("gem", "") logs buy(gem), Buy("gem", "10") logs
        // buy(gem, 10).
        UxAdbrix.FirstTimeExperience("tutorial", "");
        UxAdbrix.Retention("stage", "2");
        UxAdbrix.Buy("gem", "");
        UxAdbrix.Buy("gem", "10");
        UxAdbrix.EndSession();
        // The calls go through the main looper, so it is run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("startSession(uxpp.common)", "setUserId(u1)", "setAge(30)", "setGender(2)",
                "setGender(1)", "firstTimeExperience(tutorial)", "retention(stage, 2)", "buy(gem)", "buy(gem, 10)",
                "endSession()"),
                ShadowLog.getLogsForTag("igaworks").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void CouponResultReachesNative()
    {
        UxView.SetInited(true);
        IgawCoupon.issue("GIFT");
        assertEquals(true, check("GIFT").arg(0));
        assertEquals(false, check("NONE").arg(0));
    }

    private NativeEngine.Call check(String code)
    {
        // Cleared first so await finds this check's answer, not the previous one.
        NativeEngine.clear();
        UxAdbrix.CheckCoupon(activity, code);
        shadowOf(Looper.getMainLooper()).idle();
        return NativeEngine.await("OnCheckCouponResult");
    }
}
