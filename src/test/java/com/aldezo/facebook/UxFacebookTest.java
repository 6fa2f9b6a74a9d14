/*
 * Drives UxFacebook's login, logout and invite flows: each call starts a screen for result, answer
 * feeds that screen's result back through the activity and reads which native callback followed.
 * Initialize runs after the activity exists and with the native side marked inited.
 */
package com.aldezo.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uxpp.common.UxActivity;
import uxpp.common.UxView;
import uxpp.common.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class UxFacebookTest
{
    private UxActivity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(UxActivity.class);
        UxView.SetInited(true);
        UxFacebook.Initialize(activity);
    }

    @After
    public void tearDown()
    {
        // These statics outlive the test, so result listeners registered here must not reach the
        // next one.
        UxActivity.ms_activityResults.clear();
        UxView.SetInited(false);
        NativeEngine.clear();
    }

    /** The screen the last call started answers; returns what then reached native as name. */
    private NativeEngine.Call answer(int resultCode, Intent data, String name)
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Reuses the request code the screen was started with, so the result is routed to the flow
        // that asked for it; the preceding call must have started a screen.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, data);
        // Runs the work waiting for the GL frame before looking for the callback.
        UxView.ms_view.HandleSurfaceWaitObjects();
        return NativeEngine.await(name);
    }

    @Test
    public void LoginSuccessCancelErrorLogout()
    {
        UxFacebook.Login();
        Intent token = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "T1");
        assertEquals("T1", answer(RESULT_OK, token, "OnLoginSuccess").arg(0));
        UxFacebook.Login();
        assertNotNull(answer(RESULT_CANCELED, null, "OnLoginCanceled"));
        UxFacebook.Login();
        Intent error = new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "denied");
        // A login error reaches native as the exception's toString, class name prefixed.
        assertEquals("com.facebook.FacebookException: denied", answer(RESULT_OK, error, "OnLoginFailure").arg(0));

        // The canceled and failed logins left the token from the first success in place.
        assertEquals("T1", AccessToken.getCurrentAccessToken().getToken());
        UxFacebook.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void InviteShownOnlyWhenAnswerable()
    {
        UxFacebook.Invite("app://link", "http://image");
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity resolving the invite intent, Invite fails with an empty message and
        // starts no screen.
        assertEquals("", NativeEngine.await("OnInviteFailure").arg(0));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Intent invite = new Intent(AppInviteDialog.ACTION_INVITE);
        // Registering a resolver for the invite intent lets the dialog be shown.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(invite, new ResolveInfo());
        UxFacebook.Invite("app://link", "http://image");
        assertNotNull(answer(RESULT_OK, new Intent().putExtra("to", "friend"), "OnInviteSuccess"));
    }
}
