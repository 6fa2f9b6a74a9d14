/*
 * Stand-in for the browser engine behind android.webkit.WebView when a page is posted as a form
 * (WebView.postUrl), which Robolectric's ShadowWebView leaves to a provider that does nothing. The
 * posted URL becomes the last loaded URL, as a load would, and the posted body is kept for reading.
 */
package com.obderen.mao.sdk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowFormWebView extends ShadowWebView {
	/**
	 * Holds the body of the most recent postUrl, or null before any post. Each post replaces it,
	 * so only the last body is kept.
	 */
	private byte[] lastPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// The body is stored before loadUrl, so it always matches the URL that loadUrl records as
		// last loaded.
		lastPostData = postData;
		loadUrl(url);
	}

	public byte[] getLastPostData() {
		return lastPostData;
	}
}
