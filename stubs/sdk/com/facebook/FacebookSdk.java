/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk), a sign-in service SDK
 * that is not rebuilt. It keeps the application context, which AppInviteDialog.canShow asks.
 */
package com.facebook;

import android.content.Context;

/**
 * Before sdkInitialize this context is null, where the SDK throws.
 */
public final class FacebookSdk {
	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}
}
