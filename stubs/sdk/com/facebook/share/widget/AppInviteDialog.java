/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog. The invite screen is
 * the service and is not rebuilt: it can be shown only when an activity on the device answers
 * ACTION_INVITE; show starts it for result under REQUEST_CODE with the content's URLs, and its
 * answer comes back through the CallbackManager: RESULT_OK with the invite data as extras,
 * RESULT_CANCELED, or the error extra.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

/**
 * registerCallback needs a CallbackManager from CallbackManager.Factory: any other fails the cast
 * with ClassCastException, where the SDK throws FacebookException.
 */
public class AppInviteDialog {
	public static final String ACTION_INVITE = "com.facebook.share.APP_INVITE";
	public static final String EXTRA_APPLINK_URL = "com.facebook.share.APPLINK_URL";
	public static final String EXTRA_PREVIEW_IMAGE_URL = "com.facebook.share.PREVIEW_IMAGE_URL";
	public static final int REQUEST_CODE = 0x4602;

	private final Activity activity;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow() {
		return FacebookSdk.getApplicationContext().getPackageManager()
				.resolveActivity(new Intent(ACTION_INVITE), 0) != null;
	}

	public void show(AppInviteContent content) {
		Intent intent = new Intent(ACTION_INVITE)
				.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl())
				.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = data == null ? null : data.getStringExtra(CallbackManagerImpl.EXTRA_ERROR);
				if (error != null)
					callback.onError(new FacebookException(error));
				else if (resultCode == Activity.RESULT_OK)
					callback.onSuccess(new Result(data.getExtras()));
				else
					callback.onCancel();
			}
		});
	}

	public static final class Result {
		private final Bundle data;

		Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}
}
