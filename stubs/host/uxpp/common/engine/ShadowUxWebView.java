/*
 * Stand-in for the native engine's side of uxpp.common.UxWebView: each native callback is recorded
 * in NativeEngine. The engine lets every page load, so OnWebViewLoadingRequested answers false.
 */
package uxpp.common.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import uxpp.common.UxWebView;

@Implements(UxWebView.class)
public class ShadowUxWebView extends ShadowWebView {
	@Implementation
	protected static void OnWebViewTouchBegan(int id) {
		NativeEngine.record("OnWebViewTouchBegan", id);
	}

	@Implementation
	protected static boolean OnWebViewLoadingRequested(int id, String url) {
		NativeEngine.record("OnWebViewLoadingRequested", id, url);
		return false;
	}

	@Implementation
	protected static void OnWebViewLoadingStarted(int id, String url) {
		NativeEngine.record("OnWebViewLoadingStarted", id, url);
	}

	@Implementation
	protected static void OnWebViewLoadingCompleted(int id, String url) {
		NativeEngine.record("OnWebViewLoadingCompleted", id, url);
	}

	@Implementation
	protected static void OnWebViewLoadingErrorOccurred(int id, String url, int errorCode) {
		NativeEngine.record("OnWebViewLoadingErrorOccurred", id, url, errorCode);
	}
}
