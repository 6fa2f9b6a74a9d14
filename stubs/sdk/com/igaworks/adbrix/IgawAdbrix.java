/*
 * Stand-in for the IGAWorks SDK's com.igaworks.adbrix.IgawAdbrix (the analytics service's
 * activity events), which is not rebuilt. Each call is logged under the "igaworks" tag
 * (android.util.Log) with the arguments of the overload used.
 */
package com.igaworks.adbrix;

import android.util.Log;

public final class IgawAdbrix {
	private IgawAdbrix() {
	}

	public static void firstTimeExperience(String name) {
		Log.i("igaworks", "firstTimeExperience(" + name + ")");
	}

	public static void firstTimeExperience(String name, String param) {
		Log.i("igaworks", "firstTimeExperience(" + name + ", " + param + ")");
	}

	public static void retention(String name) {
		Log.i("igaworks", "retention(" + name + ")");
	}

	public static void retention(String name, String param) {
		Log.i("igaworks", "retention(" + name + ", " + param + ")");
	}

	public static void buy(String name) {
		Log.i("igaworks", "buy(" + name + ")");
	}

	public static void buy(String name, String param) {
		Log.i("igaworks", "buy(" + name + ", " + param + ")");
	}
}
