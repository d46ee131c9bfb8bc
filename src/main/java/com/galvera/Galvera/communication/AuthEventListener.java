/*
 * Implemented by the listener a GalveraWebView returns; BaseWebViewClient makes both calls.
 */
package com.galvera.Galvera.communication;

/**
 * Told by a GalveraWebView's client of each page it finished loading, and of load errors.
 */
public interface AuthEventListener {
    void onPageLoadedUrl(String url);

    void onPageError(String localizedMessage);
}
