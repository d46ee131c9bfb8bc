/*
 * Reads authView.progressBar when it runs and makes it visible; it must run on the bar's thread.
 */
package com.galvera.Galvera.view.auth;

import android.view.View;

/**
 * Makes the progress bar visible. Posted by AuthView.showProgress.
 */
final class ShowProgressRunnable implements Runnable {
  final AuthView authView;

  ShowProgressRunnable(final AuthView authView) {
    this.authView = authView;
  }

  @Override
  public final void run() {
    authView.progressBar.setVisibility(View.VISIBLE);
  }
}
