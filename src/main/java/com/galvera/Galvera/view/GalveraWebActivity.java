/*
 * Builds its web view in code, loads the URL extra of its intent, and loads again for each new
 * intent. load adds a bearer Authorization header only when the intent asks for it and AuthManager
 * reports a signed-in user. Back walks the page's history and, at the first page, finishes, which
 * hands RESULT_CANCELED to the launching callback. The web view is destroyed before the activity's
 * own teardown.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galvera.Galvera.auth.AuthManager;
import com.galvera.Galvera.communication.BaseWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The web activity UrlOpener starts: shows the page of its intent, with the signed-in user's token
 * when asked. Back goes back in the page's history; from the first page it finishes with result 0.
 */
public class GalveraWebActivity extends BaseGalveraActivity {
    static final String URL = "url";
    static final String SIGNED_IN = "signed_in";
    GalveraWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new GalveraWebView(this, null);
        // Settings are applied before the content is set and before load, so the first page
        // already runs with JavaScript and DOM storage.
        WebViewSetup.prepareWebView(webView);
        webView.setWebViewClient(new BaseWebViewClient());
        setContentView(webView);
        load(getIntent());
    }

    /**
     * Opened again (UrlOpenMode.OLD_OR_NEW_ACTIVITY): shows the new page, and its result goes to
     * the new caller.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent, which finishWithResult and onDestroy read, carries
        // the new caller's callback id.
        setIntent(intent);
        load(intent);
    }

    private void load(Intent intent) {
        Map<String, String> headers = new HashMap<String, String>();
        // Both conditions must hold: a signed_in request with nobody signed in loads the page
        // without the header.
        if (intent.getBooleanExtra(SIGNED_IN, false) && AuthManager.isLoggedIn()) {
            headers.put("Authorization", "Bearer " + AuthManager.getCredentials().accessToken);
        }
        webView.loadUrl(intent.getStringExtra(URL), headers);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithResult(RESULT_CANCELED, new Bundle());
        }
        // Back is consumed in both cases, so the default back handling never runs.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, which is where the base class delivers a cancel if no
        // result was sent.
        webView.destroy();
        super.onDestroy();
    }
}
