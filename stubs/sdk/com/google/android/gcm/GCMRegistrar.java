/*
 * Stand-in for the push service's client helper (com.google.android.gcm.GCMRegistrar), which no
 * registry serves. It checks the device and manifest, reads the registration id kept on the device,
 * and sends the push service (package com.google.android.gsf) its REGISTER / UNREGISTER requests.
 * The service answers with REGISTRATION broadcasts to the app's receiver.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Unlike the library, checkDevice skips its API-level check, checkManifest does not inspect
 * receivers, getRegistrationId ignores an app-version change, and unregister drops the stored id
 * at once rather than when the service confirms.
 */
public final class GCMRegistrar {
	static final String SERVICE_PACKAGE = "com.google.android.gsf";
	static final String PREFERENCES = "com.google.android.gcm";
	static final String REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device has no push service package " + SERVICE_PACKAGE);
		}
	}

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(REGISTRATION_ID).commit();
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	/** A request to the push service; its "app" extra identifies the calling app. */
	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}
}
