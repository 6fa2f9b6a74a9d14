/*
 * Stand-in for the native engine's side of com.aldezo.facebook.UxFacebook: each login and invite
 * outcome is recorded in NativeEngine instead of running engine code.
 */
package uxpp.common.engine;

import com.aldezo.facebook.UxFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UxFacebook.class)
public class ShadowUxFacebook {
	@Implementation
	protected static void OnLoginSuccess(String accessToken) {
		NativeEngine.record("OnLoginSuccess", accessToken);
	}

	@Implementation
	protected static void OnLoginCanceled() {
		NativeEngine.record("OnLoginCanceled");
	}

	@Implementation
	protected static void OnLoginFailure(String message) {
		NativeEngine.record("OnLoginFailure", message);
	}

	@Implementation
	protected static void OnInviteSuccess() {
		NativeEngine.record("OnInviteSuccess");
	}

	@Implementation
	protected static void OnInviteCanceled() {
		NativeEngine.record("OnInviteCanceled");
	}

	@Implementation
	protected static void OnInviteFailure(String message) {
		NativeEngine.record("OnInviteFailure", message);
	}
}
