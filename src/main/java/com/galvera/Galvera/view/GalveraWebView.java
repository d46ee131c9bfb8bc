/*
 * A WebView that carries an AuthEventListener for other code to read, can be switched to loading
 * without the cache, and wraps evaluateJavascript. evaluateScript decodes the script's value
 * before handing it on; injectJavascript runs a script and discards its value.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvera.Galvera.communication.AuthEventListener;
import com.galvera.Galvera.communication.StringCallback;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The SDK's web view, declared in layouts. Scripts run in the page it shows; a
 * BaseWebViewClient tells its listener of loaded pages and load errors.
 */
public class GalveraWebView extends WebView {
    /** The kind of pages shown; AUTH: sign-in pages, always loaded fresh, never from the cache. */
    public enum Mode {
        AUTH
    }

    private AuthEventListener listener;

    public GalveraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        if (mode == Mode.AUTH) {
            // The cache mode is never set back, so a view switched to AUTH stays uncached.
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    public void setListener(AuthEventListener listener) {
        this.listener = listener;
    }

    public AuthEventListener getListener() {
        return listener;
    }

    /**
     * Runs the script in the page; the callback receives its value on the main thread, a string
     * value as the string itself and any other value as JSON text.
     */
    public void evaluateScript(String script, StringCallback callback) {
        // The value arrives as JSON text: a script returning abc yields "abc" with quotes, which
        // nextValue decodes to abc; 42 decodes to a number and stays the text 42, and an object
        // stays its JSON text.
        evaluateJavascript(script, value -> {
            String result = value;
            try {
                Object decoded = new JSONTokener(value).nextValue();
                if (decoded instanceof String) {
                    result = (String) decoded;
                }
            } catch (JSONException e) {
                // not JSON: handed on as it came
            }
            // Reached on every path, including after a decode failure.
            callback.onReceiveValue(result);
        });
    }

    public void injectJavascript(String script) {
        // With a null callback the script's value is discarded.
        evaluateJavascript(script, null);
    }
}
