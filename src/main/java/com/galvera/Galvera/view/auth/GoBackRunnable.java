/*
 * Steps the auth web view back one page when it has history; otherwise it finishes AuthActivity
 * without setting a result here.
 */
package com.galvera.Galvera.view.auth;

final class GoBackRunnable implements Runnable {
    final BackKeyCallback callback;

    GoBackRunnable(final BackKeyCallback callback) {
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
