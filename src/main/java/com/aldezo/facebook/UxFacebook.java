/*
 * Bridges Facebook login and app invites to native code. Initialize must be called first: it
 * stores the context, then, on UxView.ms_handler, starts the SDK and creates the one
 * CallbackManager that login and invite share. It also registers an activity-result forwarder with
 * UxActivity and wires up both sets of callbacks. Login, Logout and Invite each post their work to
 * the same handler, so they queue behind initialization. Each SDK outcome reaches a matching
 * native On* method through UxView.ms_view.EnqueueSurfaceWaitObject, or through QueueEvent when an
 * invite cannot be shown.
 */
package com.aldezo.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.Arrays;

import uxpp.common.UxActivity;
import uxpp.common.UxView;

public class UxFacebook {

    /**
     * Login and the invite dialog both cast this to an Activity, so Initialize must receive an
     * Activity.
     */
    private static Context ms_context;
    private static AppInviteDialog ms_appInviteDialog;
    private static CallbackManager ms_callbackManager;
    private static UxFacebookResult ms_facebookResult;

    /**
     * Passes each result from UxActivity to the CallbackManager, which routes it to the login or
     * invite callback registered in _InitLogin and _InitInvite.
     */
    static class UxFacebookResult implements UxActivity.UxActivityResult {
        public void OnActivityResult(int requestCode, int resultCode, Intent data) {

            ms_callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void Initialize(Context context) {

        ms_context = context;

        UxView.ms_handler.post(new Runnable() {
            public void run() {

                FacebookSdk.sdkInitialize(ms_context);
                ms_callbackManager = CallbackManager.Factory.create();

                // onActivityResult 등록
                ms_facebookResult = new UxFacebookResult();
                // Adding to ms_activityResults is posted again rather than done inline, so it runs
                // after the current Runnable finishes.
                UxView.ms_handler.post(new Runnable() {
                    public void run() {
                        UxActivity.ms_activityResults.add(ms_facebookResult);
                    }
                });

                // 초기화
                _InitLogin();
                _InitInvite();
            }
        });
    }

    public static void Login() {

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // Only the publish permission is requested, and the token reported on success
                // comes from this login.
                String PERMISSION = "publish_actions";

                LoginManager.getInstance().logInWithPublishPermissions(
                        (Activity)ms_context,
                        Arrays.asList(PERMISSION));
            }
        });
    }

    public static void Logout() {

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    public static void Invite(final String appLinkUrl, final String previewImageUrl) {

        UxView.ms_handler.post(new Runnable() {
            public void run() {

                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();

                // When the dialog cannot be shown, native code is told of failure with an empty
                // message instead of an SDK error text.
                if (AppInviteDialog.canShow()) {
                    ms_appInviteDialog.show(content);
                } else {
                    UxView.QueueEvent(new Runnable() {
                        public void run() {
                            OnInviteFailure("");
                        }
                    });
                }
            }
        });
    }

    public static native void OnLoginSuccess(final String access_token);
    public static native void OnLoginCanceled();
    public static native void OnLoginFailure(final String message);
    public static native void OnInviteSuccess();
    public static native void OnInviteCanceled();
    public static native void OnInviteFailure(final String message);

    private static void _InitLogin() {
        // Each outcome is wrapped in a Runnable and enqueued on ms_view, so the native handlers
        // run through that queue and not inside the SDK callback.
        final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        // The success path passes only the access token string to native code.
                        OnLoginSuccess(loginResult.getAccessToken().getToken());
                    }
                });
            }

            @Override
            public void onCancel() {
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        OnLoginCanceled();
                    }
                });
            }

            @Override
            public void onError(final FacebookException exception) {
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        OnLoginFailure(exception.toString());
                    }
                });
            }
        };
        // Registering against ms_callbackManager is what lets the activity results forwarded by
        // UxFacebookResult reach this callback.
        LoginManager.getInstance().registerCallback(
                ms_callbackManager,
                facebookCallback);
    }

    private static void _InitInvite() {

        final FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                // The result data is logged at error level before native code is told of success;
                // OnInviteSuccess itself receives none of that data.
                Log.e("[UX+]", "AppInviteDialog.Result.onSuccess : " +result.getData().toString());
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        OnInviteSuccess();
                    }
                });
            }

            @Override
            public void onCancel() {
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        OnInviteCanceled();
                    }
                });
            }

            @Override
            public void onError(final FacebookException e) {
                UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                    public void run() {
                        OnInviteFailure(e.toString());
                    }
                });
            }
        };

        // The dialog is built once here and reused by every Invite call.
        ms_appInviteDialog = new AppInviteDialog((Activity)ms_context);
        ms_appInviteDialog.registerCallback(ms_callbackManager, appInviteCallback);
    }
}
