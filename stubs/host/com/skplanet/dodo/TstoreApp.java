/*
 * Stand-in for the T store app on the device, the store side IapPlugin's stand-in talks to, for
 * runs and tests: install() puts the app's package on Robolectric's package manager, and pay() has
 * the user pay for a product, so the next payment request for it is answered "0000".
 */
package com.skplanet.dodo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public final class TstoreApp {
	public static final String PACKAGE = "com.skt.skaf.A000Z00040";

	private TstoreApp() {
	}

	public static void install(Context context) {
		PackageInfo app = new PackageInfo();
		app.packageName = PACKAGE;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(app);
	}

	public static void pay(String productId) {
		IapPlugin.paidProducts.add(productId);
	}
}
