/*
 * Steps the OAuth web view back a page when it has history; otherwise it finishes OAuthActivity
 * without setting a result here.
 */
package com.galvera.Galvera.view.auth;

final class OAuthGoBackRunnable implements Runnable {
  final OAuthBackKeyCallback callback;

  OAuthGoBackRunnable(final OAuthBackKeyCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    if (callback.activity.authView.webView.canGoBack()) {
      callback.activity.authView.webView.goBack();
    } else {
      callback.activity.finish();
    }
  }
}
