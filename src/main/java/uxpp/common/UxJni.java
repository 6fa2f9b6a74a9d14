/*
 * Declares the JNI entry points through which the Java side hands the engine its GL surface
 * lifecycle, touches, key and text input, soft-keyboard geometry, network and screen changes, load
 * completion, push registration and messages, plus a Bundle of parameters through NativeToAqua.
 * Every method is static, so callers need no instance and all state lives on the native side.
 */
package uxpp.common;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

/**
 * Calls into the native engine. The engine implements every method; most are called on the GL
 * thread through UxView.QueueEvent.
 */
public class UxJni
{
    public static native void HandleSurfaceCreated();
    public static native void HandleSurfaceChanged(int width, int height);
    public static native void HandleDrawFrame();

    /**
     * Each touch phase passes its points as an array, one entry per point.
     */
    public static native void HandleTouchBegan(Point[] points);
    public static native void HandleTouchMoved(Point[] points);
    public static native void HandleTouchEnded(Point[] points);

    public static native void HandleKeyClickedDown(int keyCode);
    public static native void HandleKeyClickedUp(int keyCode);
    /**
     * Hardware keys have their own down/up pair, separate from the key pair above, so native can
     * tell the two sources apart.
     */
    public static native void HandleHardwareKeyClickedDown(int keyCode);
    public static native void HandleHardwareKeyClickedUp(int keyCode);
    public static native void HandleTextCommitted(String text);
    public static native void HandleTextComposingFinished();
    public static native void HandleSoftKeyboardChanged(Rect rect);

    public static native void HandleNetworkChanged(int type);
    public static native void HandleScreenOn();
    public static native void HandleScreenOff();
    public static native void HandleLoadComplete(int sampleId, int status);

    public static native void HandlePushRegistered(String registrationId);
    public static native void HandlePushRegisterFailed();
    public static native void HandlePushUnregistered();
    public static native void HandlePushMessageReceived(String message);

    public static native void NativeToAqua(Bundle params);
}
