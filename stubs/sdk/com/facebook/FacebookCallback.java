/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: how a sign-in or invite screen's
 * answer reaches the app.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
