package com.galvera.Galvera.view.auth;

import android.view.View;

/**
 * Does nothing. Setting it makes the transparent root layout consume clicks.
 */
final class OAuthRootClickListener implements View.OnClickListener {
  final OAuthActivity activity;

  OAuthRootClickListener(final OAuthActivity authActivity) {
    activity = authActivity;
  }

  @Override
  public final void onClick(View view) {
    // Intentionally empty: consumes clicks on the root layout
  }
}
