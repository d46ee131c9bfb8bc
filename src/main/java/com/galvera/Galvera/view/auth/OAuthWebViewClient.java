/*
 * Drives the OAuth web view. After each page finishes, it injects the date picker on older SDKs,
 * the JavaScript bridge and, on phones with native_inputs on, the text input script. A URL
 * starting with the intent's redirect_uri is stopped, and its code query value is posted as an
 * authorization_code grant to the access token URL; TokenResponseCallback then finishes the
 * activity. Privacy policy and terms links open in a new activity, and other URLs load normally.
 */
package com.galvera.Galvera.view.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.BaseWebViewClient;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.communication.WebResourceInterceptor;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.UrlOpener;
import com.galvera.Galvera.view.WebViewSetup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

final class OAuthWebViewClient extends BaseWebViewClient {
  final OAuthActivity activity;

  OAuthWebViewClient(final OAuthActivity authActivity) {
    activity = authActivity;
  }

  @Override
  public final void onPageFinished(final WebView view, final String url) {
    WebViewSetup.prepareWebView(view);
    // inject the date picker on SDK 18 and below
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
      activity.authView.webView.injectJavascript(GalveraWebViewInputExtensions
          .DATE_PICKER_JS_SNIPPET);
    }
    // Injected after every finished page, so each page loaded here gets the bridge script.
    activity.authView.webView.injectJavascript(
        activity.jsBridge.bridgeScript);
    // The stored value is compared ignoring case, so 'ON' also enables native inputs.
    if (DeviceInfo.isPhone() && Preferences.get("native_inputs")
        .equalsIgnoreCase("on")) { // send js to webview to enable native inputs.
      activity.authView.webView.injectJavascript(GalveraWebViewInputExtensions
          .textInputJsSnippet(activity.getResources()
              .getString(R.string.galvera_done_text)));
    }

    super.onPageFinished(view, url);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    WebViewSetup.prepareWebView(view);
    if (activity.authView != null) {
      activity.authView.hideProgress();
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public final android.webkit.WebResourceResponse shouldInterceptRequest(android
      .webkit.WebView view, String url) {
    return WebResourceInterceptor.intercept(url);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning false lets the web view load the URL itself.
    if (url == null) {
      return false;
    }

    Intent data = activity.getIntent();

    // This is a prefix match. With redirect_uri R, a URL of R followed by '?code=42' matches here.
    // A URL that holds R only further along gives a nonzero index and loads normally.
    if (data != null && data.hasExtra("redirect_uri") && data
        .getStringExtra("redirect_uri") != null && url.indexOf(data
        .getStringExtra("redirect_uri")) == 0) {
      Uri uri = null;
      try {
        uri = Uri.parse(url);
      } catch (NullPointerException ex) {
        return false;
      }
      final String code = uri.getQueryParameter("code");
      // Example: R followed by '?error=denied' has no code, so the activity ends with result code
      // 1.
      if (code == null) {
        final Bundle extras = new Bundle();
        extras.putString("error", "no code returned");
        activity.finishWithResult(1, extras);
      } else {
        // These are the form fields of the authorization code grant. client_id and client_secret
        // come from intent extras, and redirect_uri repeats the value used to build the authorize
        // URL.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client_id", activity.getIntent()
            .getStringExtra("client_id")));
        params.add(new BasicNameValuePair("client_secret", activity.getIntent()
            .getStringExtra("client_secret")));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("redirect_uri", activity.getIntent()
            .getStringExtra("redirect_uri")));
        params.add(new BasicNameValuePair("code", code));

        UrlEncodedFormEntity reqEntity = null;
        try {
          reqEntity = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        GraphRequest.sendEntity(GraphRequest.HttpMethod.POST, Preferences
            .get("kGalveraAccessTokenURLKey"), reqEntity, new TokenResponseCallback(
            activity));
      }
      // Both branches return true, so the redirect target itself is not loaded in the web view.
      return true;
    }
    // indexOf against the stored URL also matches any longer URL that starts with it.
    if (url.indexOf(Preferences.get("kGalveraPrivacyPolicyURLKey")) == 0 || url
        .indexOf(Preferences.get("kGalveraTosURLKey")) == 0) {
      UrlOpener.open(url, UrlOpener.UrlOpenMode.NEW_ACTIVITY, true, false, new IgnoreOAuthResultCallback(this));
      return true;
    } else {
      return false;
    }
  }
}
