package com.galvera.Galvera.view.auth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.WebResourceInterceptor;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.UrlOpener;
import com.galvera.Galvera.view.WebViewSetup;

/**
 * Installed only after /me/connections returns an authorize_url. It watches page loads for the
 * x-galvera callback URL.
 */
final class AuthWebViewClient extends WebViewClient {
  final AuthActivity activity;

  AuthWebViewClient(final AuthActivity authActivity) {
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
    if (DeviceInfo.isPhone() && Preferences.get("native_inputs")
        .equalsIgnoreCase("on")) { // send js to webview to enable native inputs.
      activity.authView.webView.injectJavascript(GalveraWebViewInputExtensions
          .textInputJsSnippet(activity.getResources()
              .getString(R.string.galvera_done_text)));
    }
    // Progress is hidden after every finished page unless pageReady is set.
    if (activity.pageReady == false) {
      activity.authView.hideProgress();
    }
    super.onPageFinished(view, url);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    WebViewSetup.prepareWebView(view);
    activity.authView.showProgress();
    super.onPageStarted(view, url, favicon);
  }

  /**
   * Returning null from this override makes the WebView load the request itself.
   */
  @Override
  public final android.webkit.WebResourceResponse shouldInterceptRequest(android
      .webkit.WebView view, String url) {
    return WebResourceInterceptor.intercept(url);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url == null) {
      return false;
    }

    Uri uri = null;
    try {
      uri = Uri.parse(url);
    } catch (NullPointerException e) {
    }

    // Any URL with the scheme x-galvera, in any case, ends the activity instead of loading.
    // success=1 gives result 2. Any other or missing value gives result 1 with an error.
    if (uri != null && uri.getScheme() != null && uri.getScheme()
        .equalsIgnoreCase("x-galvera")) {
      final Bundle extras = new Bundle();
      final String success = uri.getQueryParameter("success");
      if (success != null && success.equalsIgnoreCase("1")) {
        activity.finishWithResult(2, extras);
      } else {
        extras.putString("error", "success != 0");
        activity.finishWithResult(1, extras);
      }
      return true;
    }
    // indexOf == 0 means the URL starts with the configured privacy policy or terms URL. Those
    // pages open in a new activity and are not loaded here. Returning false lets the WebView load
    // everything else.
    if (url.indexOf(Preferences.get("kGalveraPrivacyPolicyURLKey")) == 0 || url
        .indexOf(Preferences.get("kGalveraTosURLKey")) == 0) {
      UrlOpener.open(url, UrlOpener.UrlOpenMode.NEW_ACTIVITY, true, false, new IgnoreResultCallback(this));
      return true;
    } else {
      return false;
    }
  }
}
