/*
 * Writes debug messages to the Android log under the given tag.
 */
package com.jalbenex.payment.e;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
