/*
 * Stand-in for the T store plug-in's IapResponse, which no registry serves: the body of the store's
 * answer to a payment request, as IapPlugin hands it to RequestCallback.onResponse.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final byte[] content;

	IapResponse(String content) {
		this.content = content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return content.length;
	}

	public String getContentToString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
