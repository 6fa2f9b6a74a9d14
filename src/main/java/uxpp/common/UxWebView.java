/*
 * Web views created for native code and tracked in a static map by integer id. That id is the
 * handle native code uses, and the native callbacks receive it back. Touch-downs are reported to
 * native code on the render thread. Back and menu keys are routed to UxView.ms_view so they act as
 * they do on the main view, while other keys keep default web view handling.
 */
package uxpp.common;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.HashMap;

public class UxWebView extends WebView
{
    static HashMap<Integer, UxWebView> ms_webViewObjects = new HashMap<Integer, UxWebView>();
    static int ms_lastObjectId = 0;

    static int CreateWebView(Context activity)
    {
        // Ids start at 1 and only grow, so an id is never handed out again after its view is
        // destroyed.
        ms_lastObjectId++;
        ms_webViewObjects.put(ms_lastObjectId, new UxWebView(activity, ms_lastObjectId));
        return ms_lastObjectId;
    }

    static void DestroyWebView(int key)
    {
        // Only drops the map entry; nothing here detaches or destroys the view.
        ms_webViewObjects.remove(key);
    }

    static UxWebView GetWebView(int key)
    {
        // Returns null for an id never created or already removed.
        return ms_webViewObjects.get(key);
    }

    private int m_key;
    public int GetKey()
    {
        return m_key;
    }

    public UxWebView(Context activity, int key)
    {
        super(activity);
        m_key = key;
        setWebViewClient(new UxWebViewClient(this));
        // java script 활성화 코드
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        // window.open() 함수 활성화 코드
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the down action is reported, with this view's id; every event still reaches the web
        // view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            UxView.QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxWebView.OnWebViewTouchBegan(m_key);
                }
            });
            this.requestFocus();
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.e("[UX+]", "UxWebView.onKeyDown: " + String.valueOf(keyCode) + ", " + event.toString());
        
        // Back and menu go to the main view's handlers, so they reach native code as hardware
        // keys, and that view's result is returned.
        if (keyCode != KeyEvent.KEYCODE_BACK &&
            keyCode != KeyEvent.KEYCODE_MENU)
            return super.onKeyDown(keyCode, event);
        else
            return UxView.ms_view.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.e("[UX+]", "UxWebView.onKeyUp: " + String.valueOf(keyCode) + ", " + event.toString());
        
        if (keyCode != KeyEvent.KEYCODE_BACK &&
            keyCode != KeyEvent.KEYCODE_MENU)
            return super.onKeyUp(keyCode, event);
        else
            return UxView.ms_view.onKeyUp(keyCode, event);
    }

    /**
     * Implemented natively; each method receives the view's registry id.
     */
    public static native void OnWebViewTouchBegan(int id);
    public static native boolean OnWebViewLoadingRequested(int id, String url);
    public static native void OnWebViewLoadingStarted(int id, String url);
    public static native void OnWebViewLoadingCompleted(int id, String url);
    public static native void OnWebViewLoadingErrorOccurred(int id, String url, int errorCode);
}
