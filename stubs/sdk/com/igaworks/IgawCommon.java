/*
 * Stand-in for the IGAWorks SDK's com.igaworks.IgawCommon (the ad/analytics service's session and
 * user calls), which is not rebuilt. Each call is logged under the "igaworks" tag (android.util.Log)
 * as the service would receive it.
 */
package com.igaworks;

import android.content.Context;
import android.util.Log;

public final class IgawCommon {
	private IgawCommon() {
	}

	public static void startSession(Context context) {
		Log.i("igaworks", "startSession(" + context.getPackageName() + ")");
	}

	public static void endSession() {
		Log.i("igaworks", "endSession()");
	}

	public static void setUserId(String userId) {
		Log.i("igaworks", "setUserId(" + userId + ")");
	}

	public static void setAge(int age) {
		Log.i("igaworks", "setAge(" + age + ")");
	}

	/** 1 male, 2 female. */
	public static void setGender(int gender) {
		Log.i("igaworks", "setGender(" + gender + ")");
	}
}
