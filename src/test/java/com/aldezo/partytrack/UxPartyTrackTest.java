/*
 * Checks that UxPartyTrack's Event and Payment calls reach the tracker, read back from the "Track"
 * log tag, with the float price logged as 1.5.
 */
package com.aldezo.partytrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import uxpp.common.UxActivity;

@RunWith(RobolectricTestRunner.class)
public class UxPartyTrackTest
{
    @Test
    public void EventAndPaymentReachTracker()
    {
        Robolectric.setupActivity(UxActivity.class);
        UxPartyTrack.Event(7);
        UxPartyTrack.Payment("gem", 1.5f, "USD", 2);
        // Both calls are posted to the main looper, so it is run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("event(7)", "payment(gem, 1.5, USD, 2)"),
                ShadowLog.getLogsForTag("Track").stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
