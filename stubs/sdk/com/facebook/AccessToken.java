/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the token a sign-in screen answered
 * with. The current one is kept from a successful sign-in until LoginManager.logOut.
 */
package com.facebook;

/**
 * Holds only the token string in memory, where the SDK also caches it.
 */
public final class AccessToken {
	private static AccessToken current;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
