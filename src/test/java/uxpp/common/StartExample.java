package uxpp.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uxpp.common.engine.NativeEngine;

/**
 * The host's part of a start: Android launches UxActivity, the engine marks the view inited, and a
 * touch and a key reach the engine. Prints every native call the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void Run() throws Exception
    {
        UxActivity activity = Robolectric.setupActivity(UxActivity.class);
        // Inited is set only after setup. The engine tests expect nothing to reach native while it
        // is false, so the touch and key would otherwise be dropped.
        UxView.SetInited(true);

        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 240, 0);
        UxView.ms_view.dispatchTouchEvent(touch);
        UxView.ms_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This waits for the text commit from the A key, which is the last call this start
        // expects, before anything is read.
        NativeEngine.await("HandleTextCommitted");
        shadowOf(Looper.getMainLooper()).idle();

        for (NativeEngine.Call call : NativeEngine.calls())
            System.out.println("native: " + call);
        activity.finish();
    }
}
