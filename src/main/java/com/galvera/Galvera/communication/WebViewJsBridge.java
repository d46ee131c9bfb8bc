/*
 * Exposes three @JavascriptInterface methods to page script and forwards each call to a
 * JsBridgeListener by posting it to the web view. SCRIPT is a format template whose %1$s is
 * replaced by the bridge's name. The wrappers it builds let pages pass plain values.
 */
package com.galvera.Galvera.communication;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galvera.Galvera.diagnostics.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a page may ask of its screen: to update the title bar, set the title, or close. The page's
 * calls arrive on the web view's bridge thread and reach the listener on the main thread.
 * bridgeScript, injected into each loaded page, gives the page window.galvera with those
 * functions; WebViewSetup.addJavascriptBridge fills it in with the name the bridge is added under.
 */
public final class WebViewJsBridge {
    /**
     * Each wrapper converts its argument before it crosses the bridge: the state object goes
     * through JSON.stringify and the title through String(), because the bridge methods take
     * strings.
     */
    public static final String SCRIPT = "window.galvera = {"
            + " updateToolbarState: function (state) { %1$s.updateToolbarState(JSON.stringify(state)); },"
            + " setTitle: function (title) { %1$s.setTitle(String(title)); },"
            + " close: function () { %1$s.closeActivity(); } };";
    public String bridgeScript = "";
    public JsBridgeListener listener;
    private final WebView webView;

    public WebViewJsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void updateToolbarState(final String state) {
        final JSONObject data;
        try {
            // A state that does not parse as a JSON object is logged and dropped, so the listener
            // never sees it.
            data = new JSONObject(state);
        } catch (JSONException e) {
            GalveraLog.warn("title bar state is no JSON object: " + state);
            return;
        }
        // listener is read when the posted task runs, so it must be set before the page calls in.
        webView.post(() -> listener.updateToolbarState(data));
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        webView.post(() -> listener.setTitle(title));
    }

    @JavascriptInterface
    public void closeActivity() {
        webView.post(() -> listener.closeActivity());
    }

    public interface JsBridgeListener {
        void updateToolbarState(JSONObject data);

        void setTitle(String title);

        void closeActivity();
    }
}
