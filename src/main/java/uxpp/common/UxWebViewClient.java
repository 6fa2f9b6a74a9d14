/*
 * Bridges a UxWebView's WebViewClient callbacks to native, tagging each with the key from GetKey
 * so native can tell views apart. The url override is answered synchronously on the calling
 * thread, while page start, finish and error reports are queued through UxView.QueueEvent to run
 * later.
 */
package uxpp.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports a UxWebView's loading to native with the view's key.
 */
public class UxWebViewClient extends WebViewClient
{
    private UxWebView m_webView;

    public UxWebViewClient(UxWebView webView)
    {
        m_webView = webView;
    }

    /**
     * Called directly rather than queued because WebView needs the boolean at once; true keeps the
     * WebView from loading the url itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Native answers whether it handles the url itself.
        return UxWebView.OnWebViewLoadingRequested(m_webView.GetKey(), url);
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        UxView.QueueEvent(new Runnable()
        {
            public void run()
            {
                UxWebView.OnWebViewLoadingStarted(m_webView.GetKey(), url);
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, final String url)
    {
        super.onPageFinished(view, url);
        UxView.QueueEvent(new Runnable()
        {
            public void run()
            {
                UxWebView.OnWebViewLoadingCompleted(m_webView.GetKey(), url);
            }
        });
    }

    @Override
    public void onReceivedError(WebView view, final int errorCode, String description, final String failingUrl)
    {
        // Only the error code and failing url reach native; the description is dropped.
        super.onReceivedError(view, errorCode, description, failingUrl);
        UxView.QueueEvent(new Runnable()
        {
            public void run()
            {
                UxWebView.OnWebViewLoadingErrorOccurred(m_webView.GetKey(), failingUrl, errorCode);
            }
        });
    }
}
