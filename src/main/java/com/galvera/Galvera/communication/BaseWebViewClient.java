/*
 * Forwards page-finished and load-error events from a web view to the listener its GalveraWebView
 * returns, and adds nothing for other web views.
 */
package com.galvera.Galvera.communication;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.view.GalveraWebView;

/**
 * Client of the SDK's web views: tells the GalveraWebView's listener of finished pages and of
 * load errors.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        AuthEventListener listener = listenerOf(view);
        if (listener != null) {
            listener.onPageLoadedUrl(url);
        }
        // The listener is told first, then the default WebViewClient handling runs.
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AuthEventListener listener = listenerOf(view);
        if (listener != null) {
            listener.onPageError(description);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private static AuthEventListener listenerOf(WebView view) {
        // A plain WebView and a GalveraWebView with no listener both give null, so their events
        // are dropped silently.
        return view instanceof GalveraWebView ? ((GalveraWebView) view).getListener() : null;
    }
}
