/*
 * Static setup for web views: prepareWebView turns on JavaScript and DOM storage, and the bridge
 * methods add or remove a Java object under a name the page's scripts can use.
 */
package com.galvera.Galvera.view;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvera.Galvera.communication.WebViewJsBridge;

/**
 * Sets up the SDK's web views: the settings its pages need, and the JavaScript bridges they call.
 */
public final class WebViewSetup {

    public static void prepareWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Makes the bridge reachable from the page's scripts under the name, and fills in the script
     * that gives the page its functions.
     */
    public static void addJavascriptBridge(WebView view, WebViewJsBridge bridge, String name) {
        view.addJavascriptInterface(bridge, name);
        // SCRIPT is a format string; the name is put into it, so the bridge's script uses the same
        // name the interface was added under.
        bridge.bridgeScript = String.format(WebViewJsBridge.SCRIPT, name);
    }

    public static void removeJavascriptBridge(WebView view, String name) {
        // Only the interface is removed; the bridge's bridgeScript is left as it was.
        view.removeJavascriptInterface(name);
    }
}
