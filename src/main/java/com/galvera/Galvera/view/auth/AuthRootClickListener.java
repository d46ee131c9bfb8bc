package com.galvera.Galvera.view.auth;

import android.view.View;

/**
 * Set on the transparent root layout and does nothing, so clicks on that layout are consumed
 * there.
 */
final class AuthRootClickListener implements View.OnClickListener {
  final AuthActivity activity;

  AuthRootClickListener(final AuthActivity authActivity) {
    activity = authActivity;
  }

  @Override
  public final void onClick(View view) {
    // Intentionally empty: consumes clicks on the root layout
  }
}
