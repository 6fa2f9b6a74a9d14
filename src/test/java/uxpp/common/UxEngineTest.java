package uxpp.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import uxpp.common.engine.NativeEngine;

/** The engine layer as UxActivity joins it; the native engine stand-in records the calls. */
@RunWith(RobolectricTestRunner.class)
public class UxEngineTest
{
    /**
     * This is a shared record for lambdas and overrides. Assertions compare its exact text, so the
     * order of entries matters.
     */
    List<String> log = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<UxActivity> controller;
    UxView view;

    /**
     * Runs both before and after each test, because every field cleared here is static and
     * outlives the activity. Anything left set would leak into the next test.
     */
    @Before
    @After
    public void Reset()
    {
        UxView.SetInited(false);
        NativeEngine.clear();
        UxActivity.ms_activityResults.clear();
        UxActivity.ms_activityDestroies.clear();
        UxKeyboard.ms_metaShiftHold = UxKeyboard.ms_metaAltHold = false;
        UxKeyboard.ms_prevKeyCode = 0;
        UxNativeCommunicator.ms_events.clear();
        UxWebView.ms_webViewObjects.clear();
        UxView.ms_softKeyboardHeight = 0;
        UxView.ms_firstMeasureIgnored = false;
        UxAppConfig.GetInstace().m_fullScreenEnabled = false;
        UxAppConfig.GetInstace().m_pixelFormat = 0;
    }

    /**
     * The view is read only after setup, because the first test proves that UxView.ms_view is then
     * this activity's content view. Inited is set last, so a test can clear it again to check
     * behaviour before init.
     */
    void Start()
    {
        controller = Robolectric.buildActivity(UxActivity.class).setup();
        view = UxView.ms_view;
        UxView.SetInited(true);
    }

    /** Waits until the GL thread has run all queued events; returns the native calls and clears them. */
    static String Frame() throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down behind everything already queued on the GL thread. When it
        // fires, all earlier events have run in order.
        UxView.ms_view.queueEvent(done::countDown);
        // The wait is bounded, so a stalled GL thread fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        String calls = NativeEngine.calls().toString();
        // Clearing here makes each call return only the calls since the previous Frame.
        NativeEngine.clear();
        return calls;
    }

    /**
     * Returns true only when the application has both the connectivity receiver and the screen-on
     * receiver. The tests expect both after Start and neither after destroy.
     */
    boolean Listening()
    {
        return shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            && shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void StartLifecycleResultsAndDestroy()
    {
        Start();
        UxActivity activity = controller.get();
        // The engine view must be the first child of the activity's content frame.
        assertSame(view, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(Listening());
        controller.pause();
        assertFalse(UxView.GetActivated());
        controller.resume();
        assertTrue(UxView.GetActivated());

        Intent data = new Intent();
        // Two listeners of each kind are added. The log then shows they run in the order they were
        // added, each with its own captured name.
        for (String name : new String[] { "a", "b" })
        {
            UxActivity.ms_activityResults.add((request, result, intent) -> log.add(name + request + result + (intent == data)));
            UxActivity.ms_activityDestroies.add(() -> log.add(name));
        }
        // Request 7 and result 1 appear as "71" after the name. The "true" shows that the same
        // Intent object reached each listener.
        shadowOf(activity).callOnActivityResult(7, 1, data);
        controller.pause().stop().destroy();
        // Both result listeners run on the result, and both destroy listeners run only when the
        // activity is destroyed.
        assertEquals("[a71true, b71true, a, b]", log.toString());
        assertFalse(Listening());
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair, with ids 0, 1 and so on. Times,
     * meta state, device and source are zero, and precision is 1. Since count is length / 2, an
     * odd trailing value is ignored. For example, Touch(MOVE, 5, 6, 30, 40) gives pointers at
     * (5,6) and (30,40).
     */
    static MotionEvent Touch(int action, int... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void TouchReachesNativeWithEveryPointerAfterInit() throws Exception
    {
        Start();
        // Inited is cleared after Start, so this touch must be dropped. The empty Frame proves
        // nothing reached native.
        UxView.SetInited(false);
        view.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 1, 2));
        assertEquals("[]", Frame());

        UxView.SetInited(true);
        view.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 1, 2));
        view.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 5, 6, 30, 40));
        view.dispatchTouchEvent(Touch(MotionEvent.ACTION_UP, 5, 6, 31, 41));
        // Move and up report every pointer in pointer order. The one-pointer down reports one
        // point.
        assertEquals("[HandleTouchBegan(Point(1, 2)), HandleTouchMoved(Point(5, 6), Point(30, 40)),"
            + " HandleTouchEnded(Point(5, 6), Point(31, 41))]", Frame());
    }

    /**
     * Sends one key event with the given action, key code and flags; repeat, meta state, device
     * and scan code are zero. It returns the native calls that event caused.
     */
    String Key(int action, int keyCode, int flags) throws Exception
    {
        view.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, 0, 0, flags));
        return Frame();
    }

    @Test
    public void KeysBecomeTextAndHardwareKeys() throws Exception
    {
        Start();
        int down = KeyEvent.ACTION_DOWN, up = KeyEvent.ACTION_UP, a = KeyEvent.KEYCODE_A, shift = KeyEvent.KEYCODE_SHIFT_LEFT;
        // The A key gives a key-down with its Android code 29 and then commits "a". The digit key
        // commits its text without a key-down call.
        assertEquals("[HandleTextComposingFinished(), HandleKeyClickedDown(29), HandleTextCommitted(a)]", Key(down, a, 0));
        assertEquals("[HandleTextComposingFinished(), HandleTextCommitted(1)]", Key(down, KeyEvent.KEYCODE_1, 0));

        // One Shift: next key only; two: locked until the third. Right Shift counts as left.
        String typed = "";
        // Tracing the sequence: shift then a gives A, and the next a gives a. Two shifts lock,
        // giving A and A. The third shift unlocks, giving a. Right Shift and then Shift make two
        // presses, which lock again and give A. The result is AaAAaA.
        for (int keyCode : new int[] { shift, a, a, shift, shift, a, a, shift, a, KeyEvent.KEYCODE_SHIFT_RIGHT, shift, a })
            typed += Key(down, keyCode, 0).replaceAll(".*Committed\\((.)\\).*|.*", "$1");
        assertEquals("AaAAaA", typed);

        // Back is key code 4. Its down, after the other calls, ends with the hardware key-down.
        assertTrue(Key(down, KeyEvent.KEYCODE_BACK, 0).endsWith(" HandleHardwareKeyClickedDown(4)]"));
        assertEquals("[HandleKeyClickedUp(4), HandleHardwareKeyClickedUp(4)]", Key(up, KeyEvent.KEYCODE_BACK, 0));
        // A canceled key-up still reaches native as a key-up but skips the hardware key-up.
        assertEquals("[HandleKeyClickedUp(4)]", Key(up, KeyEvent.KEYCODE_BACK, KeyEvent.FLAG_CANCELED));
    }

    /** A soft keyboard of that height leaves the rest of the display visible; the view is laid out again. */
    void Keyboard(int height)
    {
        // 470 matches Robolectric's default display height, so a height of 0 restores the full
        // display and 150 leaves 320.
        shadowOf(view.getDisplay()).setHeight(470 - height);
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void SoftKeyboardHeightChangeReachesNative() throws Exception
    {
        Start();
        int width = view.getWidth(), height = view.getHeight();
        // The first Keyboard(0) changes nothing, so only the show and the hide report.
        Keyboard(0);
        Keyboard(150);
        Keyboard(0);
        // A keyboard of 150 on a view of height h reports Rect(0, h-150, width, h). Hiding it
        // reports the empty Rect(0, h, width, h).
        String shownAndHidden = "[HandleSoftKeyboardChanged(" + new Rect(0, height - 150, width, height) + "), HandleSoftKeyboardChanged("
            + new Rect(0, height, width, height) + ")]";
        assertEquals(shownAndHidden, Frame());

        // In full screen the first measure after init is skipped.
        controller.pause().stop().destroy();
        UxView.SetInited(false);
        UxAppConfig.GetInstace().m_fullScreenEnabled = true;
        Start();
        // With full screen on, a measure forced right after Start, with the display already
        // shortened, must be skipped. Frame stays empty, and later changes report as in window
        // mode.
        shadowOf(view.getDisplay()).setHeight(470 - 150);
        view.forceLayout();
        view.measure(0, 0);
        assertEquals("[]", Frame());
        Keyboard(150);
        Keyboard(0);
        assertEquals(shownAndHidden, Frame());
    }

    /**
     * Idling the main looper makes registered receivers run before the next line.
     */
    void Broadcast(Intent intent)
    {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void NetworkAndScreenChangesReachNative()
    {
        Start();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        String action = ConnectivityManager.CONNECTIVITY_ACTION;
        // A connected Wi-Fi network reports 1, its TYPE_WIFI value. Both the no-connectivity extra
        // and a missing active network report -1.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Broadcast(new Intent(action));
        Broadcast(new Intent(action).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(manager).setActiveNetworkInfo(null);
        Broadcast(new Intent(action));
        Broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // These calls are read without Frame, so they must already be recorded when the broadcasts
        // return.
        assertEquals("[HandleNetworkChanged(1), HandleNetworkChanged(-1), HandleNetworkChanged(-1), HandleScreenOff(), HandleScreenOn()]",
            NativeEngine.calls().toString());
    }

    @Test
    public void SoundLoadResultReachesNative()
    {
        // No activity is started. The listener alone forwards the sample id and the load status, 0
        // for success and 1 for failure.
        SoundPool pool = new SoundPool.Builder().build();
        pool.setOnLoadCompleteListener(new UxSoundPoolEventListener());
        int loaded = pool.load("/a.ogg", 1), failed = pool.load("/b.ogg", 1);
        shadowOf(pool).notifyPathLoaded("/a.ogg", true);
        shadowOf(pool).notifyPathLoaded("/b.ogg", false);
        assertEquals("[HandleLoadComplete(" + loaded + ", 0), HandleLoadComplete(" + failed + ", 1)]", NativeEngine.calls().toString());
    }

    @Test
    public void CommunicatorReachesListenersInOrderAndNative() throws Exception
    {
        Start();
        Bundle bundle = new Bundle();
        for (String name : new String[] { "a", "b" })
            UxNativeCommunicator.AddEventListener(params -> log.add(name + (params == bundle)));
        UxNativeCommunicator.AquaToNative(bundle);
        assertEquals("[atrue, btrue]", log.toString());
        // This direction goes to native rather than to the listeners. The recorded call's first
        // argument must be the very same Bundle.
        UxNativeCommunicator.NativeToAqua(bundle);
        assertSame(bundle, NativeEngine.await("NativeToAqua").arg(0));
    }

    @Test
    public void WebViewsReportToNativeWithTheirId() throws Exception
    {
        Start();
        // Ids come from a counter: the second WebView gets first + 1, and its key is that id.
        int first = UxWebView.CreateWebView(controller.get()), id = UxWebView.CreateWebView(controller.get());
        UxWebView web = UxWebView.GetWebView(id);
        assertEquals(first + 1, id);
        assertEquals(id, web.GetKey());
        // Destroying a WebView removes it from the lookup, so GetWebView then gives null.
        UxWebView.DestroyWebView(first);
        assertNull(UxWebView.GetWebView(first));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // It returns false, so the WebView loads the URL itself, yet the expected calls show that
        // native still hears of the request.
        assertFalse(client.shouldOverrideUrlLoading(web, "u"));
        web.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 1, 2));
        client.onPageStarted(web, "u", null);
        client.onPageFinished(web, "u");
        client.onReceivedError(web, -2, "e", "u");
        web.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Every WebView event reports with its id; # is replaced by that id. The Menu key-up, code
        // 82, arrives as ordinary key calls.
        assertEquals(("[OnWebViewLoadingRequested(#, u), OnWebViewTouchBegan(#), OnWebViewLoadingStarted(#, u), OnWebViewLoadingCompleted(#, u),"
            + " OnWebViewLoadingErrorOccurred(#, u, -2), HandleKeyClickedUp(82), HandleHardwareKeyClickedUp(82)]").replace("#", "" + id), Frame());
    }

    @Test
    public void RendererDrivesNativeWaitObjectsRunOnceEvenBeforeInitRenderWaitsForInit() throws Exception
    {
        Start();
        // Inited is cleared, so the renderer calls below prove that surface and draw events reach
        // native even before init.
        UxView.SetInited(false);
        UxGLRenderer renderer = new UxGLRenderer(view);
        // Two wait objects are queued before the surface exists. The final log shows each ran
        // once, in the order queued.
        view.EnqueueSurfaceWaitObject(() -> log.add("a"));
        view.EnqueueSurfaceWaitObject(() -> log.add("b"));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals("[HandleSurfaceCreated(), HandleSurfaceChanged(320, 470), HandleDrawFrame(), HandleDrawFrame()]", Frame());

        // Constructing this subclass is enough for the static RequestRender to reach its override,
        // as the final log shows.
        new UxView(app)
        {
            @Override
            public void requestRender()
            {
                log.add("render");
            }
        };
        // The request made before inited is dropped, and the one after it renders once. So
        // "render" appears once, after a and b.
        UxView.RequestRender();
        UxView.SetInited(true);
        UxView.RequestRender();
        assertEquals("[a, b, render]", log.toString());
    }
}
