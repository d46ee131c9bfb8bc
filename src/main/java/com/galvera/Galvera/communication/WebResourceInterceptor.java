/*
 * Decides for each URL whether the web view gets a canned empty response or loads the request
 * itself.
 */
package com.galvera.Galvera.communication;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * Answers the requests of the SDK's web views that must not reach the network: those of its own
 * x-galvera scheme, which its screens handle and no server can serve, get an empty reply. null
 * lets the web view load a request itself.
 */
public final class WebResourceInterceptor {

    public static WebResourceResponse intercept(String url) {
        // The check ignores case and compares the first 10 characters, the length of the prefix,
        // so "X-GALVERA:close" matches; a null or shorter URL falls through to null.
        if (url != null && url.regionMatches(true, 0, "x-galvera:", 0, 10)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }
}
