/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager: the app hands it every activity
 * result, and it passes each one to the callback registered for that request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	/** Returns whether a callback was registered for requestCode. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
