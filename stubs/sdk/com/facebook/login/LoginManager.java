/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The sign-in screen is the
 * service and is not rebuilt: logInWithPublishPermissions starts it (ACTION_SIGN_IN, with the
 * permissions asked for) for result under REQUEST_CODE, and its answer comes back through the
 * CallbackManager: RESULT_OK with the EXTRA_TOKEN extra, RESULT_CANCELED, or the error extra.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * logOut clears only the current AccessToken, where the SDK also clears the current Profile; a
 * CallbackManager not made by its Factory fails the cast with ClassCastException instead of the
 * SDK's FacebookException.
 */
public class LoginManager {
	public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
	public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
	public static final int REQUEST_CODE = 0x4601;

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_SIGN_IN)
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = data == null ? null : data.getStringExtra(CallbackManagerImpl.EXTRA_ERROR);
				if (error != null) {
					callback.onError(new FacebookException(error));
				} else if (resultCode == Activity.RESULT_OK) {
					AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN));
					AccessToken.setCurrentAccessToken(accessToken);
					callback.onSuccess(new LoginResult(accessToken));
				} else {
					callback.onCancel();
				}
			}
		});
	}
}
