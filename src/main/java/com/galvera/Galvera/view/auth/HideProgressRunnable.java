/*
 * Reads authView.progressBar when it runs, not when it is built, so it hides whichever bar the
 * view holds at that moment.
 */
package com.galvera.Galvera.view.auth;

import android.view.View;

/**
 * Sets the progress bar to GONE, so it takes no layout space. Posted by AuthView.hideProgress.
 */
final class HideProgressRunnable implements Runnable {
    final AuthView authView;

    HideProgressRunnable(final AuthView authView) {
        this.authView = authView;
    }

    @Override
    public final void run() {
        authView.progressBar.setVisibility(View.GONE);
    }
}
