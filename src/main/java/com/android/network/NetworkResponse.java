/*
 * Immutable value the network layer builds; its constructor is package-private. Exactly one of
 * body and errorMessage is non-null: body for a 200, errorMessage for everything else.
 */
package com.android.network;

/**
 * The answer to an HttpRequest: the HTTP status (408 for a timeout, 0 when no
 * connection could be made), the body of a 200 answer, and otherwise the error
 * text (the server's error body, or what went wrong).
 */
public final class NetworkResponse {
	public final int statusCode;
	public final String body;
	public final String errorMessage;

	NetworkResponse(int statusCode, String body, String errorMessage) {
		this.statusCode = statusCode;
		this.body = body;
		this.errorMessage = errorMessage;
	}
}
