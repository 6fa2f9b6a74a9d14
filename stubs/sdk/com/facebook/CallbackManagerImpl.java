/*
 * Stand-in for the Facebook SDK's CallbackManager implementation: the sign-in and invite screens
 * (LoginManager, AppInviteDialog) register here, under their own request codes, what to do with
 * their screen's answer. A screen that fails answers with the EXTRA_ERROR extra.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A registered callback always makes this return true, where the SDK returns the callback's own
 * answer and tries static callbacks.
 */
public class CallbackManagerImpl implements CallbackManager {
	public static final String EXTRA_ERROR = "com.facebook.ERROR";

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> callbacks = new HashMap<>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback == null)
			return false;
		callback.onActivityResult(resultCode, data);
		return true;
	}
}
