/*
 * Checks the C2DM push path from UxPushReceiver to native. Register and Unregister start service
 * requests, or report a stored registration id. Registration broadcasts map to one native call
 * each, chosen by priority. Messages go to native or to the OnMessageReceived hook depending on
 * the activity's state, and Notify posts the last message. Broadcasts are sent and then the main
 * looper is idled. Results are read by awaiting the last expected native call, then listing the
 * push calls recorded so far.
 */
package uxpp.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uxpp.common.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class UxPushReceiverTest
{
    /**
     * This is the action prefix; tests append REGISTER, UNREGISTER, REGISTRATION or RECEIVE.
     */
    static final String C2DM = "com.google.android.c2dm.intent.";
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<UxActivity> controller;

    /**
     * Captures the hook's arguments joined by "|". A null hook means the receiver did not call it.
     */
    static class Hooked extends UxPushReceiver
    {
        String hook;

        @Override
        public void OnMessageReceived(Context context, String text, int badgeNumber, String soundName, String imageName, String data)
        {
            hook = text + "|" + badgeNumber + "|" + soundName + "|" + imageName + "|" + data;
        }
    }

    /**
     * Every test starts with a running activity and an inited view, which is the state in which
     * messages go to native.
     */
    @Before
    public void setUp()
    {
        NativeEngine.clear();
        controller = Robolectric.buildActivity(UxActivity.class).setup();
        UxView.SetInited(true);
    }

    @After
    public void tearDown()
    {
        UxView.SetInited(false);
    }

    void broadcast(String action, String... extras)
    {
        Intent intent = new Intent(C2DM + action).addCategory("uxpp.common");
        // Extras are name/value pairs. An odd count makes the last name read past the array and
        // throw.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Awaits the last expected call, then lists every push call native got.
    String pushCalls(String last)
    {
        assertNotNull(NativeEngine.await(last));
        String calls = "";
        for (NativeEngine.Call call : NativeEngine.calls())
            if (call.name.startsWith("HandlePush"))
                calls += call + " ";
        return calls;
    }

    @Test
    public void RegisterAndUnregister()
    {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.google.android.gsf";
        // The request must go to this installed package as a started service that carries the
        // sender.
        shadowOf(app.getPackageManager()).installPackage(service);

        UxPushReceiver.Register(app, "42");
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(C2DM + "REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals("42", request.getStringExtra("sender"));

        // Once a registration id is stored in these preferences, Register starts no service and
        // reports the stored id to native instead.
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("registration_id", "id1").commit();
        UxPushReceiver.Register(app, "42");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("HandlePushRegistered(id1) ", pushCalls("HandlePushRegistered"));

        UxPushReceiver.Unregister(app);
        assertEquals(C2DM + "UNREGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void RegistrationReachesNativeByPriority()
    {
        // Priority, traced over the four broadcasts: error beats unregistered and registration_id,
        // and unregistered beats registration_id. An empty intent reports nothing, and an id alone
        // registers. The result is three calls.
        broadcast("REGISTRATION", "error", "E", "unregistered", "x", "registration_id", "a");
        broadcast("REGISTRATION", "unregistered", "x", "registration_id", "b");
        broadcast("REGISTRATION");
        broadcast("REGISTRATION", "registration_id", "c");
        assertEquals("HandlePushRegisterFailed() HandlePushUnregistered() HandlePushRegistered(c) ",
            pushCalls("HandlePushRegistered"));
    }

    @Test
    public void MessageReachesNativeOrHook()
    {
        broadcast("RECEIVE", "text", "hi", "badge_number", "3", "data", "{\"k\":1}");
        Hooked hooked = new Hooked();
        Intent empty = new Intent(C2DM + "RECEIVE");
        // While the activity is active and the view inited, the hook is not called.
        hooked.onReceive(app, empty);
        assertNull(hooked.hook);

        controller.pause();
        // When paused, the hook gets the message. A missing text, sound or image becomes empty,
        // and a missing badge becomes 0.
        hooked.onReceive(app, empty);
        assertEquals("|0|||", hooked.hook);

        hooked.hook = null;
        controller.resume();
        UxView.SetInited(false);
        // A view that is not inited also routes to the hook, even though the activity is resumed.
        hooked.onReceive(app, empty);
        assertEquals("|0|||", hooked.hook);

        UxView.SetInited(true);
        // This registration serves as the end marker to await. Everything listed before it comes
        // from this test's messages.
        broadcast("REGISTRATION", "registration_id", "end");
        String emptyJson = "HandlePushMessageReceived({\"text\":\"\",\"badge_number\":\"0\",\"sound_name\":\"\",\"image_name\":\"\"}) ";
        // Native gets JSON in which the badge is a string and data is an object, omitted when
        // absent. Two empty messages arrive, so besides the active run, one of the hooked runs
        // also reached native.
        assertEquals("HandlePushMessageReceived({\"text\":\"hi\",\"badge_number\":\"3\",\"sound_name\":\"\",\"image_name\":\"\",\"data\":{\"k\":1}}) "
            + emptyJson + emptyJson + "HandlePushRegistered(end) ", pushCalls("HandlePushRegistered"));
    }

    @Test
    public void NotifyPostsNotification()
    {
        UxPushReceiver receiver = new UxPushReceiver();
        receiver.onReceive(app, new Intent(C2DM + "RECEIVE").putExtra("text", "hello").putExtra("badge_number", "5"));
        // Notify builds from the last message this receiver got. The text "hello" becomes the
        // notification text, and badge 5 becomes the number, posted under id 7 with the given
        // title.
        receiver.Notify(app, UxActivity.class, android.R.drawable.ic_dialog_info, 7, "Title");
        Notification notification = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Title", "" + notification.extras.get(Notification.EXTRA_TITLE));
        assertEquals("hello", "" + notification.extras.get(Notification.EXTRA_TEXT));
        assertEquals(5, notification.number);
    }
}
