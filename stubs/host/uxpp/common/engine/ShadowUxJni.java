/*
 * Stand-in for the native engine's side of uxpp.common.UxJni: each native method is recorded in
 * NativeEngine instead of running engine code.
 */
package uxpp.common.engine;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import uxpp.common.UxJni;

@Implements(UxJni.class)
public class ShadowUxJni {
	@Implementation
	protected static void HandleSurfaceCreated() {
		NativeEngine.record("HandleSurfaceCreated");
	}

	@Implementation
	protected static void HandleSurfaceChanged(int width, int height) {
		NativeEngine.record("HandleSurfaceChanged", width, height);
	}

	@Implementation
	protected static void HandleDrawFrame() {
		NativeEngine.record("HandleDrawFrame");
	}

	@Implementation
	protected static void HandleTouchBegan(Point[] points) {
		NativeEngine.record("HandleTouchBegan", points);
	}

	@Implementation
	protected static void HandleTouchMoved(Point[] points) {
		NativeEngine.record("HandleTouchMoved", points);
	}

	@Implementation
	protected static void HandleTouchEnded(Point[] points) {
		NativeEngine.record("HandleTouchEnded", points);
	}

	@Implementation
	protected static void HandleKeyClickedDown(int keyCode) {
		NativeEngine.record("HandleKeyClickedDown", keyCode);
	}

	@Implementation
	protected static void HandleKeyClickedUp(int keyCode) {
		NativeEngine.record("HandleKeyClickedUp", keyCode);
	}

	@Implementation
	protected static void HandleHardwareKeyClickedDown(int keyCode) {
		NativeEngine.record("HandleHardwareKeyClickedDown", keyCode);
	}

	@Implementation
	protected static void HandleHardwareKeyClickedUp(int keyCode) {
		NativeEngine.record("HandleHardwareKeyClickedUp", keyCode);
	}

	@Implementation
	protected static void HandleTextCommitted(String text) {
		NativeEngine.record("HandleTextCommitted", text);
	}

	@Implementation
	protected static void HandleTextComposingFinished() {
		NativeEngine.record("HandleTextComposingFinished");
	}

	@Implementation
	protected static void HandleSoftKeyboardChanged(Rect rect) {
		NativeEngine.record("HandleSoftKeyboardChanged", rect);
	}

	@Implementation
	protected static void HandleNetworkChanged(int type) {
		NativeEngine.record("HandleNetworkChanged", type);
	}

	@Implementation
	protected static void HandleScreenOn() {
		NativeEngine.record("HandleScreenOn");
	}

	@Implementation
	protected static void HandleScreenOff() {
		NativeEngine.record("HandleScreenOff");
	}

	@Implementation
	protected static void HandleLoadComplete(int sampleId, int status) {
		NativeEngine.record("HandleLoadComplete", sampleId, status);
	}

	@Implementation
	protected static void HandlePushRegistered(String registrationId) {
		NativeEngine.record("HandlePushRegistered", registrationId);
	}

	@Implementation
	protected static void HandlePushRegisterFailed() {
		NativeEngine.record("HandlePushRegisterFailed");
	}

	@Implementation
	protected static void HandlePushUnregistered() {
		NativeEngine.record("HandlePushUnregistered");
	}

	@Implementation
	protected static void HandlePushMessageReceived(String message) {
		NativeEngine.record("HandlePushMessageReceived", message);
	}

	@Implementation
	protected static void NativeToAqua(Bundle params) {
		NativeEngine.record("NativeToAqua", params);
	}
}
